/*
 * Builds the JSON body of a chat completion request from a model, a temperature, a stream flag and
 * an ordered list of role and content messages. Callers append messages with addMessage and then
 * serialize the whole object with getRequestBody.
 */
package com.calletix.model.controller.request;

import com.alibaba.fastjson.JSONObject;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * OpenAI聊天请求
 */
@Data
public class OpenAIChatRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String model;

    private Double temperature;

    private Boolean stream;

    /**
     * Starts as an empty list rather than null, so addMessage works on a fresh request; messages
     * keep the order in which they were added.
     */
    private List<Message> messages = new ArrayList<>();

    public void addMessage(String role, String content) {
        this.messages.add(new Message(role, content));
    }

    public static String getRequestBody(OpenAIChatRequest request) {
        return JSONObject.toJSONString(request);
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Message implements Serializable {

        private static final long serialVersionUID = 1L;

        private String role;

        private String content;
    }
}
