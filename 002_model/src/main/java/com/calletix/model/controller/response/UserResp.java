/*
 * Client view of a user: UserDTO's profile, model, creativeAbility and balance fields, without its
 * ids, key, reference or status.
 */
package com.calletix.model.controller.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class UserResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;

    private String nickname;

    private String face;

    private Integer model;

    private Integer creativeAbility;

    private Long balance;
}
