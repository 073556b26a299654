/*
 * One bill row; BillMapper.save fills in id after the insert, and BillMapperTest relies on that to
 * read the row back.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class BillDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private Integer type;

    private Long amount;

    private String detail;

    private Date createTime;
}
