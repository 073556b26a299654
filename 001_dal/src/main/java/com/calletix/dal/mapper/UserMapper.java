/*
 * MyBatis access to user rows: insert, lookup by openId, partial update and a guarded balance
 * change; each write returns the number of rows it changed.
 */
package com.calletix.dal.mapper;

import com.calletix.model.dto.UserDTO;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface UserMapper {

    int save(@Param("item") UserDTO item);

    UserDTO queryByOpenId(@Param("openId") String openId);

    /**
     * 只更新非空字段
     */
    int update(@Param("item") UserDTO item);

    /**
     * 余额变动, 变动后余额小于0时不更新并返回0
     */
    int updateBalance(@Param("id") long id, @Param("amount") long amount);
}
