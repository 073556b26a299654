/*
 * Serializable Lombok holder for a description and an answer list, with a helper that appends
 * non-blank answers and a factory that builds an instance whose fields are non-null.
 */
package com.calletix.model.controller.response;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Data
public class DataShadowResponse implements Serializable {

    private static final long serialVersionUID = -2176772422916448829L;

    private String description;

    private List<String> answerList;

    public void addAnswer(String answer) {
        // Null, empty and whitespace-only answers are ignored, and the list is created only on the
        // first accepted answer.
        if (StringUtils.isBlank(answer)) {
            return;
        }
        if (null == answerList) {
            this.answerList = new ArrayList<>();
        }
        this.answerList.add(answer);
    }

    public static DataShadowResponse empty() {
        final DataShadowResponse resp = new DataShadowResponse();
        // Both fields are set explicitly, so callers get "" and an empty list rather than nulls.
        resp.setDescription("");
        resp.setAnswerList(new ArrayList<>());
        return resp;
    }
}
