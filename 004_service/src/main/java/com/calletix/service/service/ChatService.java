/*
 * Handles chats and their content for one user. Every read or write taking a chatId first checks
 * that the chat belongs to the caller's user, either as their drawing chat or as one of their
 * regular chats. Content rows are always saved as completed, and callers re-read them through the
 * assembler so responses reflect the stored row. Both the chat and drawing services create chats
 * and save content through here.
 */
package com.calletix.service.service;

import com.calletix.dal.mapper.ChatContentMapper;
import com.calletix.dal.mapper.ChatMapper;
import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.dto.ChatContentDTO;
import com.calletix.model.dto.ChatDTO;
import com.calletix.model.dto.UserDTO;
import com.calletix.model.enums.ChatContentStatusEnum;
import com.calletix.model.enums.ChatContentTypeEnum;
import com.calletix.model.enums.ChatTypeEnum;
import com.calletix.model.exp.DefaultException;
import com.calletix.model.mapping.ChatAssembler;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChatService {

    @Autowired
    private UserService userService;

    @Autowired
    private ChatMapper chatMapper;

    @Autowired
    private ChatContentMapper chatContentMapper;

    @Autowired
    private ChatAssembler chatAssembler;

    public List<ChatDTO> getChatList(String openId) {
        // Returns only the regular chats; the drawing chat is read through
        // getChatContentListByDraw.
        return this.chatMapper.queryByUserChat(this.userService.getUser(openId).getId());
    }

    public void delete(String openId, Long chatId) {
        // The delete is scoped by user id, so a chat that belongs to someone else matches no row.
        // Zero rows is reported as "session does not exist".
        if (this.chatMapper.delete(this.userService.getUser(openId).getId(), chatId) == 0) {
            throw new DefaultException("会话不存在");
        }
    }

    public List<ChatContentResp> getChatContentList(String openId, Long chatId) {
        this.checkChat(this.userService.getUser(openId), chatId);
        return this.chatAssembler.convertChatContent(this.chatContentMapper.queryByChat(chatId));
    }

    public List<ChatContentResp> getChatContentListByDraw(String openId) {
        ChatDTO chat = this.chatMapper.queryByUserDraw(this.userService.getUser(openId).getId());
        if (null == chat) {
            // A user who has never drawn gets an empty list instead of an error.
            return Collections.emptyList();
        }
        return this.chatAssembler.convertChatContent(this.chatContentMapper.queryByChat(chat.getId()));
    }

    public ChatContentResp getChatContent(String openId, Long chatId, Long chatContentId) {
        this.checkChat(this.userService.getUser(openId), chatId);
        // The content lookup is scoped by chatId as well as content id, and the chat was checked
        // first.
        return this.chatAssembler.convertChatContent(this.chatContentMapper.queryById(chatId, chatContentId));
    }

    /**
     * @throws DefaultException 会话不属于该用户
     */
    public void checkChat(UserDTO user, Long chatId) {
        // The drawing chat is tried first. Otherwise all of the user's regular chats are loaded
        // and scanned, so the check costs one list query per call.
        ChatDTO draw = this.chatMapper.queryByUserDraw(user.getId());
        if (null != draw && draw.getId().equals(chatId)) {
            return;
        }
        if (this.chatMapper.queryByUserChat(user.getId()).stream().noneMatch(chat -> chat.getId().equals(chatId))) {
            throw new DefaultException("会话不存在");
        }
    }

    /**
     * 新建会话, 返回会话id
     */
    public Long createChat(UserDTO user, ChatTypeEnum type, String title) {
        // Returns the id read from the DTO after save, so the mapper must set the generated id on
        // the object.
        ChatDTO chat = new ChatDTO();
        chat.setUserId(user.getId());
        chat.setType(type.getValue());
        // The title is cut to at most 32 characters including the ellipsis. A 40-character prompt
        // becomes its first 29 characters plus "...".
        chat.setTitle(StringUtils.abbreviate(title, 32));
        this.chatMapper.save(Collections.singletonList(chat));
        return chat.getId();
    }

    /**
     * 保存一条已完成的会话内容
     */
    public ChatContentDTO saveContent(Long chatId, String role, ChatContentTypeEnum type, String gptContentId, String content) {
        // Each saved row is marked completed, and the returned DTO carries the id the mapper sets,
        // which getSavedContent then uses.
        ChatContentDTO chatContent = new ChatContentDTO();
        chatContent.setChatId(chatId);
        chatContent.setRole(role);
        chatContent.setType(type.getValue());
        chatContent.setStatus(ChatContentStatusEnum.COMPLETED.getValue());
        chatContent.setGptContentId(gptContentId);
        chatContent.setContent(content);
        this.chatContentMapper.save(chatContent);
        return chatContent;
    }

    public ChatContentResp getSavedContent(ChatContentDTO chatContent) {
        // The lookup uses the DTO's chat id and generated id, so it must be called after
        // saveContent.
        return this.chatAssembler.convertChatContent(this.chatContentMapper.queryById(chatContent.getChatId(), chatContent.getId()));
    }
}
