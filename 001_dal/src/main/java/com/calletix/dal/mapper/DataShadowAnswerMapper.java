/*
 * MyBatis data-access interface for shadow answers: batch save, update, lookups by id, id list,
 * parent shadow or keyword, and namespace-mapping writes.
 */
package com.calletix.dal.mapper;

import com.calletix.model.dto.DataShadowAnswerDTO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataShadowAnswerMapper {
    int save(@Param("list") List<DataShadowAnswerDTO> answerList);
    int update(@Param("item") DataShadowAnswerDTO answer);
    DataShadowAnswerDTO queryById(@Param("id") long id);
    List<DataShadowAnswerDTO> queryListById(@Param("list") List<Long> idList);
    List<DataShadowAnswerDTO> queryByDataShadow(@Param("dataShadowId") long dataShadowId);
    int saveMapping(@Param("list") List<Map<String, Object>> list);
    /**
     * The namespace list is bound under the name "list", not "namespace".
     */
    int deleteMapping(@Param("list") List<String> namespace, @Param("id") long answerId);
    /**
     * Returns answer ids only; pass them to queryListById to load full answers.
     */
    List<Long> queryByKeyword(@Param("keyword") String keyword);
}
