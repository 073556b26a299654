/*
 * Inserts one bill row through MyBatis, with the DTO bound under the name item.
 */
package com.calletix.dal.mapper;

import com.calletix.model.dto.BillDTO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BillMapper {

    int save(@Param("item") BillDTO item);
}
