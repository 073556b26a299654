/*
 * MyBatis access to data shadow rows, which it saves and fetches back by their name.
 */
package com.calletix.dal.mapper;

import com.calletix.model.dto.DataShadowDTO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataShadowMapper {

    /**
     * 同名角色已存在时替换其描述
     */
    int save(@Param("item") DataShadowDTO item);

    DataShadowDTO queryByName(@Param("name") String name);
}
