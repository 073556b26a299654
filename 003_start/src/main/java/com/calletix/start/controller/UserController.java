/*
 * Exposes POST endpoints under /user/ that read or change a user's stored settings keyed by
 * openId. Each one rejects a missing body or a blank openId before calling any service. getInfo
 * also takes a per-openId lock from LimitService and releases it when the lookup ends; the setters
 * take no lock. Every endpoint turns service exceptions into a failed Result carrying the
 * exception message instead of letting them propagate.
 */
package com.calletix.start.controller;

import com.calletix.model.Result;
import com.calletix.model.controller.request.UserRequest;
import com.calletix.model.controller.response.UserResp;
import com.calletix.service.service.UserService;
import com.calletix.service.transfer.LimitService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user/")
public class UserController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    @Autowired
    private UserService userService;

    @Autowired
    private LimitService limitService;

    @PostMapping("/getInfo")
    public Result<UserResp> getUserInfo(@RequestBody UserRequest userRequest){
        if (null == userRequest || StringUtils.isBlank(userRequest.getOpenId())) {
            return Result.fail("请求参数不可为空");
        }
        // The lock is taken only after validation, so a rejected request never acquires or
        // releases one. A false return ends the request without calling UserService and without
        // unlocking, because the finally block is only reached once the try has started.
        boolean isLock = limitService.lock(userRequest.getOpenId());
        if (!isLock) {
            return Result.fail("让小燕子休息一会吧");
        }
        try {
            return Result.success(userService.getUserInfoAll(userRequest.getOpenId()));
        } catch (Exception e) {
            log.error("[微信] userRequest={}, 获取用户信息, 异常: {}", userRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        } finally {
            // Runs on both the success and the exception path, so the openId lock is released
            // before the response goes out.
            limitService.unlock(userRequest.getOpenId());
        }
    }




    @PostMapping("/setModel")
    public Result<Void> setModel(@RequestBody UserRequest userRequest) {
        if (null == userRequest || StringUtils.isBlank(userRequest.getOpenId())) {
            return Result.fail("请求参数不可为空");
        }
        log.info("[用户设置] userRequest={}, 设置会话模式", userRequest );
        try {
            // The model value is passed on as received and may be null; only openId is validated
            // here.
            userService.setModel(userRequest.getOpenId(), userRequest.getModel());
            return Result.success();
        } catch (Exception e) {
            log.error("[用户设置] userRequest={}, 设置会话模式, 异常: {}", userRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @PostMapping("/setCreativeAbility")
    public Result<Void> setCreativeAbility(@RequestBody UserRequest userRequest) {
        if (null == userRequest || StringUtils.isBlank(userRequest.getOpenId())) {
            return Result.fail("请求参数不可为空");
        }
        log.info("[用户设置] userRequest={}, 设置创造力", userRequest );
        try {
            // As with setModel, creativeAbility is not checked here, so a null or out-of-range
            // value reaches UserService unchanged.
            userService.setCreativeAbility(userRequest.getOpenId(), userRequest.getCreativeAbility());
            return Result.success();
        } catch (Exception e) {
            log.error("[用户设置] userRequest={}, 设置创造力, 异常: {}", userRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @PostMapping("/setOpenAiKey")
    public Result<Void> setOpenAiKey(@RequestBody UserRequest userRequest) {
        if (null == userRequest || StringUtils.isBlank(userRequest.getOpenId())) {
            return Result.fail("请求参数不可为空");
        }
        // Only the openId is logged so the key itself never reaches the logs
        log.info("[用户设置] openId={}, 设置OpenAIKey", userRequest.getOpenId() );
        try {
            userService.setOpenAiKey(userRequest.getOpenId(), userRequest.getOpenAiKey());
            return Result.success();
        } catch (Exception e) {
            // The error log also records only the openId, for the same reason as the info log
            // above.
            log.error("[用户设置] openId={}, 设置OpenAIKey, 异常: {}", userRequest.getOpenId(), e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }



}
