/*
 * One chat owned by userId; as ChatMapperTest shows, type 0 rows are listed as chats and type 1
 * rows as drawings.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ChatDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private Integer type;

    private String title;

    private Integer deleted;

    private Date createTime;
}
