/*
 * Handles WeChat mini-program login and WeChat Pay recharge through the binarywang WxPayService.
 * init builds the payment config after injection, so wxPayService is configured before any
 * endpoint uses it. getUserInfo exchanges a jsCode for the WeChat user, merges profile fields from
 * the request, logs the user in and triggers a chat call. recharge creates a JSAPI unified order
 * whose notify URL points back at payment-notify, and paymentNotify parses that callback and
 * credits the account. LimitService locks serialise work per jsCode and per openId:transactionId.
 */
package com.calletix.start.controller;

import com.alibaba.fastjson.JSONObject;
import com.github.binarywang.wxpay.bean.notify.WxPayNotifyResponse;
import com.github.binarywang.wxpay.bean.notify.WxPayOrderNotifyResult;
import com.github.binarywang.wxpay.bean.request.WxPayUnifiedOrderRequest;
import com.github.binarywang.wxpay.bean.result.WxPayUnifiedOrderResult;
import com.github.binarywang.wxpay.config.WxPayConfig;
import com.github.binarywang.wxpay.service.WxPayService;
import com.github.binarywang.wxpay.service.impl.WxPayServiceImpl;
import com.calletix.model.Result;
import com.calletix.model.controller.request.RechargeRequest;
import com.calletix.model.controller.request.UserRequest;
import com.calletix.model.controller.response.UserResp;
import com.calletix.model.dto.UserDTO;
import com.calletix.model.dto.WechatUserDTO;
import com.calletix.service.service.AccountService;
import com.calletix.service.service.ChatChatService;
import com.calletix.service.service.UserService;
import com.calletix.service.transfer.LimitService;
import com.calletix.service.transfer.WechatService;
import com.calletix.util.GuidUtil;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wechat")
public class WechatController {

    private static final Logger log = LoggerFactory.getLogger(WechatController.class);

    @Autowired
    private WechatService wechatService;

    @Autowired
    private UserService userService;

    @Autowired
    private LimitService limitService;

    @Autowired
    private ChatChatService chatChatService;

    @Autowired
    private AccountService accountService;

    /**
     * Built directly here and has no config until init runs.
     */
    private WxPayService wxPayService = new WxPayServiceImpl();

    /**
     * Appended to the caller-supplied domain in recharge, so it must stay equal to the
     * paymentNotify mapping under /wechat.
     */
    private static final String callBackURL = "/wechat/payment-notify";
    @Value("${wechat.pay.mchId}")
    private String mchId;
    @Value("${wechat.pay.mchKey}")
    private String mchKey;
    @Value("${wechat.appid}")
    private String appId;
    @Value("${wechat.pay.baseUrl}")
    private String payBaseUrl;

    @PostConstruct
    public void init() {
        WxPayConfig config = new WxPayConfig();
        config.setAppId(appId);
        config.setMchId(mchId);
        config.setMchKey(mchKey);
        config.setPayBaseUrl(payBaseUrl);
        wxPayService.setConfig(config);
    }

    @PostMapping("/getUserInfo")
    public Result<UserResp> getUserInfo(@RequestBody UserRequest userRequest){
        if (null == userRequest || StringUtils.isBlank(userRequest.getJsCode())) {
            return Result.fail("请求参数不可为空");
        }
        log.info("[微信] userRequest={}, 微信用户信息", userRequest);
        // The lock is keyed on the jsCode itself, so concurrent requests with the same code are
        // turned away.
        boolean isLock = limitService.lock(userRequest.getJsCode());
        if (!isLock) {
            return Result.fail("让小燕子休息一会吧");
        }
        try {
            WechatUserDTO wechatUser = wechatService.getWechatUserInfo(userRequest.getJsCode());
            // These profile fields come from the request, not from WeChat, and overwrite the DTO's
            // values before login.
            wechatUser.setFace(userRequest.getFace());
            wechatUser.setNickname(userRequest.getNickname());
            wechatUser.setReference(userRequest.getReference());
            UserResp userResp = userService.wechatLogin(wechatUser);
            // If this chat call throws, the catch below returns a failure even though wechatLogin
            // has already completed.
            chatChatService.chat(userResp.getOpenId(), null, "至用户的一封信");
            return Result.success(userResp);
        } catch (Exception e) {
            log.error("[微信] userRequest={}, 微信用户信息, 异常: {}", userRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        } finally {
            limitService.unlock(userRequest.getJsCode());
        }
    }

    @PostMapping("/pay")
    public WxPayUnifiedOrderResult recharge(@RequestBody RechargeRequest rechargeRequest, HttpServletRequest request) {
        log.info("[微信] rechargeRequest={}, 微信用户支付", rechargeRequest);
        WxPayUnifiedOrderRequest orderRequest = new WxPayUnifiedOrderRequest();
        orderRequest.setBody("充值");
        // The RE prefix plus a UUID gives each order its own trade number. totalFee is passed
        // through unchanged, in fen as WeChat Pay expects.
        orderRequest.setOutTradeNo("RE"+GuidUtil.getUUID());
        orderRequest.setTotalFee(rechargeRequest.getTotalFee());
        orderRequest.setFeeType("CNY");
        orderRequest.setSpbillCreateIp(getClientIpAddress(request));
        // The host comes from the request's domain field. A domain without a trailing slash joins
        // directly onto /wechat/payment-notify.
        orderRequest.setNotifyUrl(rechargeRequest.getDomain()+callBackURL);
        orderRequest.setTradeType("JSAPI");
        orderRequest.setOpenid(rechargeRequest.getOpenId());

        try {
            return wxPayService.unifiedOrder(orderRequest); // wxPayService 为 WxPayService 实例
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is signalled by throwing instead of returning a Result, so Spring's
            // exception handling produces the HTTP error.
            throw new RuntimeException("创建微信支付订单失败", e);
        }
    }

    private String getClientIpAddress(HttpServletRequest request) {
        // Tries X-Forwarded-For, Proxy-Client-IP and WL-Proxy-Client-IP in that order, moving on
        // when a value is null, empty or "unknown". If all three fail it falls back to the
        // socket's remote address. A forwarded header holding several comma-separated addresses is
        // returned whole.
        String ipAddress = request.getHeader("X-Forwarded-For");
        if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
            ipAddress = request.getHeader("Proxy-Client-IP");
        }
        if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
            ipAddress = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ipAddress == null || ipAddress.length() == 0 || "unknown".equalsIgnoreCase(ipAddress)) {
            ipAddress = request.getRemoteAddr();
        }
        return ipAddress;
    }




    @PostMapping("/payment-notify")
    public String paymentNotify(@RequestBody String xmlData) {
        log.info("[微信] rechargeRequest={}, 微信用户支付回调", xmlData);
        // 解析微信支付回调数据
        WxPayOrderNotifyResult notifyResult;
        try {
            // A parse failure returns here, before any lock is taken or any account is touched.
            notifyResult = wxPayService.parseOrderNotifyResult(xmlData);
        } catch (Exception e) {
            log.error("[微信支付] xmlData={}, 回调对象解析异常: {}", xmlData, e.getMessage(), e);
            return WxPayNotifyResponse.fail("支付处理失败");
        }
        // Processing continues only when isPay returns true for this transaction id. setIsPay is
        // called for the same id after a successful credit.
        boolean isPay = limitService.isPay(notifyResult.getTransactionId());
        if (!isPay) {
            return WxPayNotifyResponse.fail("OK");
        }
        // With openid o1 and transaction t9 the key is o1:t9.
        String key = notifyResult.getOpenid() + ":" + notifyResult.getTransactionId();
        boolean isLock = limitService.lock(key);
        if (!isLock) {
            return WxPayNotifyResponse.fail("支付处理中");
        }
        try {
            UserDTO user = userService.getUserInfo(notifyResult.getOpenid());
            if (null == user) {
                log.error("[微信支付] xmlData={}, 用户信息不存在", xmlData);
                return WxPayNotifyResponse.fail("支付处理失败");
            }
            // 判断支付是否成功
            if ("SUCCESS".equalsIgnoreCase(notifyResult.getReturnCode()) && "SUCCESS".equalsIgnoreCase(notifyResult.getResultCode())) {
                // 支付成功，处理你的业务逻辑
                accountService.recharge(user.getId(), notifyResult.getTotalFee(), JSONObject.toJSONString(notifyResult));
                //标记成功
                limitService.setIsPay(notifyResult.getTransactionId());
                // setIsPay is reached only after recharge returns. If recharge throws, the
                // transaction stays unmarked and the method falls through to the final fail
                // response.
                log.info("[微信支付] xmlData={}, 标记支付完成", xmlData);
                return WxPayNotifyResponse.success("OK");
            } else {
                log.error("[微信支付] xmlData={}, 支付失败", xmlData);
                return WxPayNotifyResponse.fail("支付失败");
            }
        } catch (Exception e) {
            // This catch does not return; control runs the finally unlock and then reaches the
            // fail response below.
            log.error("[微信支付] xmlData={}, 支付处理异常: {}", xmlData, e.getMessage(), e);
        } finally {
            limitService.unlock(key);
        }
        return WxPayNotifyResponse.fail("支付处理失败");
    }





}
