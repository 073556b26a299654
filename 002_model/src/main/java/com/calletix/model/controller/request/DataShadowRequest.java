/*
 * Serializable holder whose Lombok @Data generates accessors, equals, hashCode and toString for an
 * openId, name, description and answer list.
 */
package com.calletix.model.controller.request;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class DataShadowRequest implements Serializable {

    private static final long serialVersionUID = -2346700117868025236L;

    private String openId;

    private String name;

    private String description;

    private List<String> answerList;

}
