/*
 * Carries user request input (a code for obtaining an openId, profile fields, model and creativity
 * settings, an API key and an inviter's openId), with Lombok @Data generating its accessors,
 * equals, hashCode and toString.
 */
package com.calletix.model.controller.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户入参
 */
public @Data
class UserRequest implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
     * altering it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -1077468178518340773L;

    /**
     * 获取openId的参数
     */
    private String jsCode;
    /**
     * 头像
     */
    private String face;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * openId
     */
    private String openId;
    /**
     * 模型
     */
    private int model;
    /**
     * 创造力
     */
    private int creativeAbility;

    /**
     * 用户openAiKey
     */
    private String openAiKey;

    /**
     * 邀请人openId
     */
    private String reference;

}
