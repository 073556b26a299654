package com.calletix.dal.mapper;

import com.calletix.model.dto.TipsDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * queryAll takes no filter; save reports how many rows were written.
 */
@Mapper
public interface TipsMapper {

    /**
     * 保存数据
     *
     * @param list 保存列表
     * @return 保存成果的条数
     */
    int save(@Param("list") List<TipsDTO> list);

    /**
     * 获取所有贴士
     *
     * @return 所有贴士
     */
    List<TipsDTO> queryAll();

}
