/*
 * Checks ordering and the payment notify. The test builds notifies signed the way WeChat Pay v2
 * signs them: sorted key=value pairs, then "key=" plus the merchant key, MD5, upper-case hex. The
 * key is read from configuration so signatures match the server's check unless a wrong key is
 * passed on purpose.
 */
package com.calletix.start;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.calletix.model.enums.BillTypeEnum;
import com.calletix.util.GuidUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.DigestUtils;

class WechatPayApiTest extends ApiTestBase {

    /**
     * Merchant key used to sign valid notifies, and the same key the server checks against.
     */
    @Value("${wechat.pay.mchKey}")
    private String mchKey;

    @Test
    void payReturnsThePrepayId() {
        JSONObject order = this.post("/wechat/pay", json("openId", this.login(null), "totalFee", 500, "domain", "http://127.0.0.1"));
        assertThat(order.getString("returnCode")).isEqualTo("SUCCESS");
        assertThat(order.getString("prepayId")).startsWith("wx").hasSize(32);
    }

    @Test
    void aPaidNotifyRechargesOnceAndFailuresRechargeNothing() {
        String openId = this.login(null);
        String transactionId = GuidUtil.getUUID();
        assertThat(this.notify(openId, transactionId, "SUCCESS", this.mchKey)).contains("SUCCESS");
        assertThat(this.balance(openId)).isEqualTo(500);
        assertThat(this.notify(openId, transactionId, "SUCCESS", this.mchKey)).contains("FAIL");
        assertThat(this.notify(openId, GuidUtil.getUUID(), "FAIL", this.mchKey)).contains("FAIL");
        assertThat(this.notify("nobody", GuidUtil.getUUID(), "SUCCESS", this.mchKey)).contains("FAIL");
        assertThat(this.notify(openId, GuidUtil.getUUID(), "SUCCESS", "wrong-key")).contains("FAIL");
        assertThat(this.balance(openId)).isEqualTo(500);
        assertThat(this.bills(openId, BillTypeEnum.RECHARGE.getValue())).isEqualTo(1);
    }

    /** Posts the notify WeChat Pay would send for a paid order, signed with the given key. */
    private String notify(String openId, String transactionId, String resultCode, String key) {
        // The TreeMap keeps the keys in ascending order, which the signing string requires.
        // out_trade_no is derived from the transaction id, so each notify carries a matching pair.
        Map<String, String> fields = new TreeMap<>(Map.of("appid", "wx-calletix-local", "mch_id", "1900000001", "nonce_str", "n1",
                "return_code", "SUCCESS", "result_code", resultCode, "openid", openId, "total_fee", "500",
                "transaction_id", transactionId, "out_trade_no", "RE" + transactionId, "trade_type", "JSAPI"));
        StringBuilder text = new StringBuilder();
        fields.forEach((name, value) -> text.append(name).append('=').append(value).append('&'));
        // The signing text ends with the "&" after the last pair, so appending "key=..." gives
        // "a=1&...&trade_type=JSAPI&key=K". That text is MD5-hashed and upper-cased.
        String sign = DigestUtils.md5DigestAsHex((text + "key=" + key).getBytes(StandardCharsets.UTF_8)).toUpperCase();
        StringBuilder xml = new StringBuilder("<xml>");
        // The XML repeats the same fields, followed by the sign element.
        fields.forEach((name, value) -> xml.append('<').append(name).append('>').append(value).append("</").append(name).append('>'));
        xml.append("<sign>").append(sign).append("</sign></xml>");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        return this.rest.postForObject("/wechat/payment-notify", new HttpEntity<>(xml.toString(), headers), String.class);
    }
}
