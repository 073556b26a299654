/*
 * Saves named roles and serves their descriptions. Saving validates the name, writes the role with
 * the caller's user id, and looks it up by name for its id. It then stores each non-blank answer
 * under that id, all in one transaction. Lookup by name goes to the mapper alone and is not
 * limited to a user.
 */
package com.calletix.service.service;

import com.calletix.dal.mapper.DataShadowAnswerMapper;
import com.calletix.dal.mapper.DataShadowMapper;
import com.calletix.model.controller.request.DataShadowRequest;
import com.calletix.model.dto.DataShadowAnswerDTO;
import com.calletix.model.dto.DataShadowDTO;
import com.calletix.model.exp.DefaultException;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数字缩影角色
 */
@Service
public class DataShadowService {

    @Autowired
    private UserService userService;

    @Autowired
    private DataShadowMapper dataShadowMapper;

    @Autowired
    private DataShadowAnswerMapper dataShadowAnswerMapper;

    /**
     * 保存角色描述(同名替换)及其回答
     */
    @Transactional(rollbackFor = Exception.class)
    public void set(DataShadowRequest request) {
        // A blank name is refused before the user lookup, so an unknown openId is not reached.
        if (StringUtils.isBlank(request.getName())) {
            throw new DefaultException("角色名称不可为空");
        }
        DataShadowDTO dataShadow = new DataShadowDTO();
        dataShadow.setUserId(this.userService.getUser(request.getOpenId()).getId());
        dataShadow.setName(request.getName());
        dataShadow.setDescription(request.getDescription());
        this.dataShadowMapper.save(dataShadow);
        // The id is read back by name after save rather than from the DTO. This gives the id of
        // the role stored under that name, whether the save inserted it or replaced it.
        Long dataShadowId = this.dataShadowMapper.queryByName(request.getName()).getId();
        // With no answer list only the role is written, so a later set without answers only
        // changes the description.
        if (null == request.getAnswerList()) {
            return;
        }
        // Blank answers are dropped: ["一", " ", "二"] stores two rows.
        List<DataShadowAnswerDTO> answerList = request.getAnswerList().stream().filter(StringUtils::isNotBlank).map(answer -> {
            DataShadowAnswerDTO dataShadowAnswer = new DataShadowAnswerDTO();
            dataShadowAnswer.setDataShadowId(dataShadowId);
            dataShadowAnswer.setAnswer(answer);
            return dataShadowAnswer;
        }).collect(Collectors.toList());
        // Skips the mapper call when every answer was blank.
        if (!answerList.isEmpty()) {
            this.dataShadowAnswerMapper.save(answerList);
        }
    }

    public String queryDescription(String name) {
        DataShadowDTO dataShadow = this.dataShadowMapper.queryByName(name);
        // Returns null when no role has that name.
        return null == dataShadow ? null : dataShadow.getDescription();
    }
}
