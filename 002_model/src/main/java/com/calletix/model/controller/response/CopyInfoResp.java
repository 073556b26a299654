/*
 * Single-text reply that CopyInfoAssembler fills from points, tips, chat messages or plain
 * strings.
 */
package com.calletix.model.controller.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class CopyInfoResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
}
