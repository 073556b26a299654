/*
 * Full user row. UserMapper.update writes only non-null fields, so unset fields keep their stored
 * values. Balance changes go through updateBalance, which refuses any change that would leave the
 * balance below zero.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class UserDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String openId;

    private String unionId;

    private String nickname;

    private String face;

    private Integer model;

    private Integer creativeAbility;

    private String openAiKey;

    private String reference;

    private Long balance;

    private Integer status;

    private Date createTime;
}
