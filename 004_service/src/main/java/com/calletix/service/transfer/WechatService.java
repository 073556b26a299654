package com.calletix.service.transfer;

import com.alibaba.fastjson.JSONObject;
import com.calletix.model.dto.WechatUserDTO;
import com.calletix.model.exp.DefaultException;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 微信小程序登录
 */
@FeignClient(name = "wechatService", url = "${wechat.url}")
public interface WechatService {

    @GetMapping("/sns/jscode2session?appid=${wechat.appid}&secret=${wechat.secret}&grant_type=authorization_code")
    String jscode2session(@RequestParam("js_code") String jsCode);

    default WechatUserDTO getWechatUserInfo(String jsCode) {
        JSONObject session = JSONObject.parseObject(this.jscode2session(jsCode));
        if (session.getIntValue("errcode") != 0) {
            throw new DefaultException(session.getString("errmsg"));
        }
        WechatUserDTO wechatUser = new WechatUserDTO();
        wechatUser.setOpenId(session.getString("openid"));
        wechatUser.setUnionId(session.getString("unionid"));
        wechatUser.setSessionKey(session.getString("session_key"));
        return wechatUser;
    }
}
