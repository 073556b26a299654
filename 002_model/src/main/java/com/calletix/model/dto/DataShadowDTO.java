/*
 * A named entry owned by userId; saving a name that already exists replaces the description and
 * keeps the id.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class DataShadowDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private String name;

    private String description;
}
