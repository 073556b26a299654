/*
 * One paper of a user; as PaperMapperTest shows, status 0 counts as writing and status 1 as
 * complete, and pay feeds queryByPayCount.
 */
package com.calletix.model.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class PaperDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private String title;

    private Integer status;

    private Integer pay;

    private String fileName;

    private Date createTime;
}
