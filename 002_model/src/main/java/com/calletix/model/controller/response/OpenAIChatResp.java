/*
 * Parsed reply of a chat completion call: an id plus a list of choices, each holding one message.
 * The message reuses the request's Message type, so a reply carries the same role and content
 * fields.
 */
package com.calletix.model.controller.response;

import com.calletix.model.controller.request.OpenAIChatRequest;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * OpenAI聊天返回
 */
@Data
public class OpenAIChatResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private List<Choice> choices;

    @Data
    public static class Choice implements Serializable {

        private static final long serialVersionUID = 1L;

        private OpenAIChatRequest.Message message;
    }
}
