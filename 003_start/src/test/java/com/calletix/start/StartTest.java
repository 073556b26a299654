/*
 * Boots the application and checks that the test endpoint returns text starting with today's date
 * and that the Swagger 2.0 document lists the chat and pay paths.
 */
package com.calletix.start;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.util.DateUtil;

import org.junit.jupiter.api.Test;

class StartTest extends ApiTestBase {

    @Test
    void startsAndAnswersTimeAndApiDocs() {
        // The date is formatted with the same utility and pattern the server side is expected to
        // use.
        assertThat(this.rest.getForObject("/test/getInfo", String.class)).startsWith(DateUtil.format(DateUtil.now(), "yyyy-MM-dd"));
        assertThat(this.rest.getForObject("/v2/api-docs", String.class)).contains("\"swagger\":\"2.0\"", "/chat/chat", "/wechat/pay");
    }
}
