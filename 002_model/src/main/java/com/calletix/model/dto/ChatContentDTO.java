/*
 * One message of a chat. Rows live in a chat_content table chosen by hashing chatId, and
 * gptContentId lets later text be appended to the same row.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ChatContentDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long chatId;

    private String role;

    private Integer type;

    private Integer status;

    private String gptContentId;

    private String content;

    private Date createTime;
}
