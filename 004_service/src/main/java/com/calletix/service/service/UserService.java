package com.calletix.service.service;

import com.calletix.dal.mapper.UserMapper;
import com.calletix.model.controller.response.UserResp;
import com.calletix.model.dto.UserDTO;
import com.calletix.model.dto.WechatUserDTO;
import com.calletix.model.enums.ChatCreativeAbilityEnum;
import com.calletix.model.enums.ChatModelEnum;
import com.calletix.model.enums.UserStatusEnum;
import com.calletix.model.exp.DefaultException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserService {

    private static final Logger log = LoggerFactory.getLogger(UserService.class);

    /**
     * 邀请新用户登录的奖励(分)
     */
    private static final long REFERENCE_GIFT = 100;

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private AccountService accountService;

    public UserResp wechatLogin(WechatUserDTO wechatUser) {
        UserDTO user = this.userMapper.queryByOpenId(wechatUser.getOpenId());
        if (null != user) {
            user.setFace(wechatUser.getFace());
            user.setNickname(wechatUser.getNickname());
            this.userMapper.update(user);
            return this.convert(user);
        }
        user = new UserDTO();
        user.setOpenId(wechatUser.getOpenId());
        user.setUnionId(wechatUser.getUnionId());
        user.setFace(wechatUser.getFace());
        user.setNickname(wechatUser.getNickname());
        user.setReference(wechatUser.getReference());
        user.setModel(ChatModelEnum.NORMAL.getValue());
        user.setCreativeAbility(ChatCreativeAbilityEnum.TEMPERATURE_1_0.getValue());
        user.setStatus(UserStatusEnum.NORMAL.getValue());
        user.setBalance(0L);
        this.userMapper.save(user);
        log.info("[用户] openId={}, reference={}, 新用户注册", user.getOpenId(), user.getReference());
        UserDTO referenceUser = StringUtils.isBlank(user.getReference()) ? null : this.userMapper.queryByOpenId(user.getReference());
        if (null != referenceUser && !referenceUser.getId().equals(user.getId())) {
            this.accountService.gift(referenceUser.getId(), REFERENCE_GIFT, "邀请新用户: " + user.getOpenId());
        }
        return this.convert(user);
    }

    public UserDTO getUserInfo(String openId) {
        return this.userMapper.queryByOpenId(openId);
    }

    /**
     * @throws DefaultException 用户不存在
     */
    public UserDTO getUser(String openId) {
        UserDTO user = this.getUserInfo(openId);
        if (null == user) {
            throw new DefaultException("用户不存在");
        }
        return user;
    }

    public UserResp getUserInfoAll(String openId) {
        return this.convert(this.getUser(openId));
    }

    public void setModel(String openId, int model) {
        if (null == ChatModelEnum.get(model)) {
            throw new DefaultException("会话模式不存在");
        }
        UserDTO user = this.getUser(openId);
        user.setModel(model);
        this.userMapper.update(user);
    }

    public void setCreativeAbility(String openId, int creativeAbility) {
        if (null == ChatCreativeAbilityEnum.get(creativeAbility)) {
            throw new DefaultException("创造力不存在");
        }
        UserDTO user = this.getUser(openId);
        user.setCreativeAbility(creativeAbility);
        this.userMapper.update(user);
    }

    public void setOpenAiKey(String openId, String openAiKey) {
        UserDTO user = this.getUser(openId);
        user.setOpenAiKey(StringUtils.trimToEmpty(openAiKey));
        this.userMapper.update(user);
    }

    private UserResp convert(UserDTO user) {
        UserResp userResp = new UserResp();
        BeanUtils.copyProperties(user, userResp);
        return userResp;
    }
}
