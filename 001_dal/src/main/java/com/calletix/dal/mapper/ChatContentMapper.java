/*
 * MyBatis mapper for chat content records, keyed by chat id, that saves, updates and appends to
 * entries and reads one entry, the last one, all of a chat, or a slice filtered by role; each
 * argument is bound under its @Param name.
 */
package com.calletix.dal.mapper;

import com.calletix.model.dto.ChatContentDTO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ChatContentMapper {

    int save(@Param("item") ChatContentDTO item);

    int update(@Param("item") ChatContentDTO item);

    /**
     * Locates the target entry by chat id together with gptContentId rather than by row id.
     */
    int appendContent(@Param("chatId") long chatId, @Param("gptContentId") String gptContentId, @Param("content") String content);

    ChatContentDTO queryById(@Param("chatId") long chatId, @Param("id") long id);

    ChatContentDTO queryLastByChat(@Param("chatId") long chatId);

    List<ChatContentDTO> queryByChat(@Param("chatId") long chatId);

    /**
     * The start and size values reach the query as named parameters for selecting a slice.
     */
    List<ChatContentDTO> queryByChatByRole(@Param("chatId") long chatId,
                                           @Param("role") String role,
                                           @Param("start") int start,
                                           @Param("size") int size);
}
