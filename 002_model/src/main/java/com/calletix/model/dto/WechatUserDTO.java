/*
 * WeChat login data for one user: openId, unionId, sessionKey, the face and nickname profile
 * fields, and reference.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class WechatUserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;

    private String unionId;

    private String sessionKey;

    private String face;

    private String nickname;

    private String reference;
}
