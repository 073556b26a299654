/*
 * Checks DataShadowAnswerMapper in two parts. First come the batch insert, update and reads of
 * answers. Then come the keyword mapping rows, which link namespaces to answer ids and can be
 * removed one pair at a time.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.DataShadowAnswerDTO;
import com.calletix.start.ApiTestBase;
import com.calletix.util.GuidUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DataShadowAnswerMapperTest extends ApiTestBase {

    @Autowired
    private DataShadowAnswerMapper dataShadowAnswerMapper;

    @Test
    void savesAnswersAndMapsKeywords() {
        long dataShadowId = System.nanoTime();
        DataShadowAnswerDTO first = answer(dataShadowId, "一");
        DataShadowAnswerDTO second = answer(dataShadowId, "二");
        // The batch save returns 2 and writes a distinct generated id into each DTO.
        assertThat(this.dataShadowAnswerMapper.save(List.of(first, second))).isEqualTo(2);
        assertThat(first.getId()).isNotNull().isNotEqualTo(second.getId());

        second.setAnswer("贰");
        assertThat(this.dataShadowAnswerMapper.update(second)).isEqualTo(1);
        assertThat(this.dataShadowAnswerMapper.queryById(second.getId()).getAnswer()).isEqualTo("贰");
        // Fetching both ids at once returns both rows.
        assertThat(this.dataShadowAnswerMapper.queryListById(List.of(first.getId(), second.getId()))).hasSize(2);
        assertThat(this.dataShadowAnswerMapper.queryByDataShadow(dataShadowId)).extracting(DataShadowAnswerDTO::getAnswer).containsExactly("一", "贰");

        // Random keywords keep mapping rows from earlier runs out of the keyword queries.
        String keyword = GuidUtil.getUUID();
        String other = GuidUtil.getUUID();
        // Each mapping row is a map with namespace and answerId keys; here keyword links to both
        // answers, while other links to first only.
        assertThat(this.dataShadowAnswerMapper.saveMapping(List.of(Map.of("namespace", keyword, "answerId", first.getId()),
                Map.of("namespace", other, "answerId", first.getId()), Map.of("namespace", keyword, "answerId", second.getId())))).isEqualTo(3);
        assertThat(this.dataShadowAnswerMapper.queryByKeyword(keyword)).containsExactlyInAnyOrder(first.getId(), second.getId());
        // Deleting keyword for first removes one row and leaves keyword to second and other to
        // first intact.
        assertThat(this.dataShadowAnswerMapper.deleteMapping(List.of(keyword), first.getId())).isEqualTo(1);
        assertThat(this.dataShadowAnswerMapper.queryByKeyword(keyword)).containsExactly(second.getId());
        assertThat(this.dataShadowAnswerMapper.queryByKeyword(other)).containsExactly(first.getId());
    }

    private static DataShadowAnswerDTO answer(long dataShadowId, String text) {
        DataShadowAnswerDTO answer = new DataShadowAnswerDTO();
        answer.setDataShadowId(dataShadowId);
        answer.setAnswer(text);
        return answer;
    }
}
