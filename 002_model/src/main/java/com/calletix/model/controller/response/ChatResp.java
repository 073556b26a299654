/*
 * Client view of a chat; ChatAssembler copies id, title and createTime into it from ChatDTO.
 */
package com.calletix.model.controller.response;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class ChatResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String title;

    private Date createTime;
}
