/*
 * One answer stored under the data shadow that dataShadowId names; keywords map to its id.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class DataShadowAnswerDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long dataShadowId;

    private String answer;
}
