package com.calletix.dal.mapper;

import com.calletix.model.dto.ChatDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Single-object queries return null when no row matches and fail if several rows do; save binds
 * its list under the name "list".
 */
@Mapper
public interface ChatMapper {

    /**
     * 保存数据
     *
     * @param list 保存列表
     * @return 保存成果的条数
     */
    int save(@Param("list") List<ChatDTO> list);

    /**
     * 获取指定用户的所以聊天信息
     *
     * @param userId 用户id
     * @return 聊天信息列表
     */
    List<ChatDTO> queryByUserChat(@Param("userId") long userId);

    /**
     * 获取指定用户的最后一条聊天信息
     *
     * @param userId 用户id
     * @return 最后一条聊天信息
     */
    ChatDTO queryLastByUserChat(@Param("userId") long userId);

    /**
     * 根据id获取指定聊天信息
     *
     * @param userId 用户id
     * @return 聊天信息
     */
    ChatDTO queryByUserDraw(@Param("userId") long userId);

    /**
     * 删除指定用户的会话
     *
     * @return 删除的条数, 会话不属于该用户时为0
     */
    int delete(@Param("userId") long userId, @Param("id") long id);

}
