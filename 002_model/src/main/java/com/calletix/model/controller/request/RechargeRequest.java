/*
 * Request body of a recharge call, holding the user's openId, totalFee and domain.
 */
package com.calletix.model.controller.request;

import lombok.Data;

import java.io.Serializable;

@Data
public class RechargeRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String openId;

    private Integer totalFee;

    private String domain;
}
