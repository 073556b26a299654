/*
 * Saves one tip with random text and checks that queryAll returns it among all stored tips.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.TipsDTO;
import com.calletix.start.ApiTestBase;
import com.calletix.util.GuidUtil;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class TipsMapperTest extends ApiTestBase {

    @Autowired
    private TipsMapper tipsMapper;

    @Test
    void savesAndQueriesAll() {
        TipsDTO tips = new TipsDTO();
        tips.setContent("贴士" + GuidUtil.getUUID());
        // The batch save returns the number of rows inserted, here 1.
        assertThat(this.tipsMapper.save(List.of(tips))).isEqualTo(1);
        assertThat(this.tipsMapper.queryAll()).extracting(TipsDTO::getContent).contains(tips.getContent());
    }
}
