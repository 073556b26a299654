/*
 * One tip text, saved in lists and read back all at once.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class TipsDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String content;
}
