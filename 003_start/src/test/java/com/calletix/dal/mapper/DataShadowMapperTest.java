/*
 * Saves a data shadow twice under one random name and checks that the second save keeps the row's
 * id while replacing its description.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.DataShadowDTO;
import com.calletix.start.ApiTestBase;
import com.calletix.util.GuidUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DataShadowMapperTest extends ApiTestBase {

    @Autowired
    private DataShadowMapper dataShadowMapper;

    @Test
    void savesAndReplacesTheDescriptionOfTheSameName() {
        DataShadowDTO dataShadow = new DataShadowDTO();
        dataShadow.setUserId(1L);
        // A random name keeps this row apart from rows left by earlier runs.
        dataShadow.setName(GuidUtil.getUUID());
        dataShadow.setDescription("旧");
        this.dataShadowMapper.save(dataShadow);
        Long id = this.dataShadowMapper.queryByName(dataShadow.getName()).getId();
        dataShadow.setDescription("新");
        this.dataShadowMapper.save(dataShadow);
        DataShadowDTO saved = this.dataShadowMapper.queryByName(dataShadow.getName());
        // An unchanged id shows the second save updated the existing row instead of adding another
        // one.
        assertThat(saved.getId()).isEqualTo(id);
        assertThat(saved.getDescription()).isEqualTo("新");
        // An unknown name yields null rather than an empty DTO.
        assertThat(this.dataShadowMapper.queryByName("无此角色" + GuidUtil.getUUID())).isNull();
    }
}
