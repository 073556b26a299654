/*
 * Serializable holder for one chat message request: the user, chat and content ids, model and
 * creativity settings, an optional own key, the chat type and the text.
 */
package com.calletix.model.controller.request;

import lombok.Data;

import java.io.Serializable;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class ChatRequest implements Serializable {

    /**
     * An explicit value keeps deserialization from depending on a computed class hash.
     */
    private static final long serialVersionUID = 1338718916603667198L;

    //用户openId
    private String openId;

    //会话id
    private Long chatId;

    //会话内容id
    private Long chatContentId;

    //模型
    private int model;

    //创造力系数
    private int creativeAbility;

    //用户自己的openAiKey
    private String openAiKey;

    //会话类型
    private int chatType;

    //用户输入的文本
    private String content;

}
