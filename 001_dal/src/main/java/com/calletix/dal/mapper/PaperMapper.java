/*
 * MyBatis mapper interface for reading and writing PaperDTO records; MyBatis binds each argument
 * under its @Param name, so the mapped SQL refers to them as item, id, userId, pageSize, notIn or
 * title.
 */
package com.calletix.dal.mapper;

import com.calletix.model.dto.PaperDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface PaperMapper {

    /**
     * The int result is the affected row count that MyBatis reports for the statement.
     */
    int save(@Param("item") PaperDTO paperDTO);

    int update(@Param("item") PaperDTO paperDTO);

    PaperDTO queryById(@Param("id") long id);

    List<PaperDTO> queryByUser(@Param("userId") long userId);

    List<PaperDTO> queryCompleteByUser(@Param("userId") long userId);

    PaperDTO queryByWriting(@Param("userId") long userId);

    List<PaperDTO> queryWritingByPage(@Param("pageSize") int pageSize, @Param("notIn") List<Long> notIn);

    PaperDTO queryByTitle(@Param("userId") long userId, @Param("title") String title);

    int queryByPayCount(@Param("userId") long userId);
}
