/*
 * Checks PaperMapper with two papers for a fresh user: one finished and paid, one unpaid and still
 * in writing. It covers update, per-user lists, lookups by title and status, the pay count and
 * paging of writing papers.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.PaperDTO;
import com.calletix.start.ApiTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PaperMapperTest extends ApiTestBase {

    @Autowired
    private PaperMapper paperMapper;

    @Test
    void savesUpdatesAndQueriesByStatusTitleAndPay() {
        long userId = System.nanoTime();
        PaperDTO done = paper(userId, "完成", 1, 1);
        PaperDTO writing = paper(userId, "写作中", 0, 0);
        assertThat(this.paperMapper.save(done) + this.paperMapper.save(writing)).isEqualTo(2);

        done.setFileName("完成_1.pdf");
        assertThat(this.paperMapper.update(done)).isEqualTo(1);
        assertThat(this.paperMapper.queryById(done.getId()).getFileName()).isEqualTo("完成_1.pdf");
        // The user's papers come newest first, so writing, which was saved second, leads the list.
        assertThat(this.paperMapper.queryByUser(userId)).extracting(PaperDTO::getId).containsExactly(writing.getId(), done.getId());
        assertThat(this.paperMapper.queryCompleteByUser(userId)).extracting(PaperDTO::getId).containsExactly(done.getId());
        assertThat(this.paperMapper.queryByWriting(userId).getId()).isEqualTo(writing.getId());
        assertThat(this.paperMapper.queryByTitle(userId, "完成").getId()).isEqualTo(done.getId());
        // Only done has pay set to 1, so the count is 1.
        assertThat(this.paperMapper.queryByPayCount(userId)).isEqualTo(1);

        // With null as the second argument, the page holds writing papers only; putting writing's
        // id in that list leaves it out.
        List<PaperDTO> page = this.paperMapper.queryWritingByPage(1000, null);
        assertThat(page).extracting(PaperDTO::getId).contains(writing.getId()).doesNotContain(done.getId());
        assertThat(this.paperMapper.queryWritingByPage(1000, List.of(writing.getId()))).extracting(PaperDTO::getId).doesNotContain(writing.getId());
        // A first argument of 1 caps the page at one row, and an empty id list still returns rows.
        assertThat(this.paperMapper.queryWritingByPage(1, List.of())).hasSize(1);
    }

    private static PaperDTO paper(long userId, String title, int status, int pay) {
        PaperDTO paper = new PaperDTO();
        paper.setUserId(userId);
        paper.setTitle(title);
        paper.setStatus(status);
        paper.setPay(pay);
        return paper;
    }
}
