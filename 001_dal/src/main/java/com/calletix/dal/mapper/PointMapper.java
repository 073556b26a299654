package com.calletix.dal.mapper;

import com.calletix.model.dto.PointDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Neither query method takes parameters, so any filtering happens entirely inside their SQL
 * statements.
 */
@Mapper
public interface PointMapper {

    /**
     * 保存数据
     *
     * @param list 保存列表
     * @return 保存成果的条数
     */
    int save(@Param("list") List<PointDTO> list);

    /**
     * 查询最新的聊天信息的流水线
     *
     * @return 流水线
     */
    List<PointDTO> queryListByChat();

    /**
     * 查询最新的绘图的流水线
     *
     * @return 流水线
     */
    List<PointDTO> queryListByDraw();


}
