/*
 * Calls the info and role endpoints over HTTP and checks the database rows behind each answer
 * through the shared JDBC template. Row counts are taken before and after a call, so rows already
 * in the tables do not affect the result. Where the server picks one row to serve, the test only
 * requires that the served text is one of the stored contents.
 */
package com.calletix.start;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONObject;
import com.calletix.model.controller.response.DataShadowResponse;
import com.calletix.util.GuidUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

class InfoDataShadowApiTest extends ApiTestBase {

    /**
     * The init endpoint must add three type-1 points and three tips. For type 0 and type 1, the
     * served point must match stored content of that type.
     */
    @Test
    void initSavesPointsOfEachTypeAndTipsThatAreServed() {
        int points = this.count("select count(*) from `point` where type = 1");
        int tips = this.count("select count(*) from tips");
        assertThat(this.get("/info/init").getIntValue("code")).isEqualTo(200);
        assertThat(this.count("select count(*) from `point` where type = 1")).isEqualTo(points + 3);
        assertThat(this.count("select count(*) from tips")).isEqualTo(tips + 3);
        // Types 0 and 1 are checked, while type 7 is refused with the "session type does not
        // exist" message.
        for (int type = 0; type <= 1; type++) {
            List<String> contents = this.jdbc.queryForList("select content from `point` where type = ?", String.class, type);
            assertThat(contents).contains(this.get("/info/getPoint/" + type).getJSONObject("data").getString("content"));
        }
        assertThat(this.get("/info/getPoint/7").getString("message")).isEqualTo("会话类型不存在");
        assertThat(this.jdbc.queryForList("select content from tips", String.class)).contains(this.get("/info/getTips").getJSONObject("data").getString("content"));
    }

    @Test
    void shareCopyComesFromSettingsAndTheBalanceText() {
        // Without a path value the share text comes from settings. The value 501 is the same code
        // the chat tests get for a short balance, and it yields the balance text. The value 1
        // yields no data at all.
        assertThat(this.get("/info/getShare").getJSONObject("data").getString("content")).contains("邀请新用户");
        assertThat(this.get("/info/getShare/501").getJSONObject("data").getString("content")).startsWith("您的账户余额不足");
        assertThat(this.get("/info/getShare/1").getJSONObject("data")).isNull();
    }

    @Test
    void chatShareGivesTheUsersContentAndRefusesAnotherUser() {
        String owner = this.login(null);
        // A freshly logged-in user already owns at least one chat with stored content. Index 1 of
        // that chat's content list is taken as the answer whose text is shared.
        Long chatId = this.post("/chat/getChatList", json("openId", owner)).getJSONArray("data").getJSONObject(0).getLong("id");
        JSONObject answer = this.post("/chat/getChatContentList", json("openId", owner, "chatId", chatId)).getJSONArray("data").getJSONObject(1);
        JSONObject request = json("openId", owner, "chatId", chatId, "chatContentId", answer.getLong("id"));
        assertThat(this.post("/info/getChatShare", request).getJSONObject("data").getString("content")).isEqualTo(answer.getString("content"));
        // The request is reused with a second user's openId, so the chat lookup fails for a chat
        // that user does not own. Dropping chatContentId then trips the empty-parameter check.
        request.put("openId", this.login(null));
        assertThat(this.post("/info/getChatShare", request).getString("message")).isEqualTo("会话不存在");
        request.remove("chatContentId");
        assertThat(this.post("/info/getChatShare", request).getString("message")).isEqualTo("请求参数不可为空");
    }

    @Test
    void dataShadowSavesARoleAndReplacesItsDescriptionByName() {
        String openId = this.login(null);
        String name = "角色" + GuidUtil.getUUID();
        // Of the three answers, " " is blank and is dropped by the service, so only two answer
        // rows join to this role. The name carries a fresh UUID, so the count sees only this
        // test's rows.
        this.post("/dataShadow/set", json("openId", openId, "name", name, "description", "旧", "answerList", List.of("一", " ", "二")));
        assertThat(this.post("/dataShadow/queryByName", json("name", name)).getString("data")).isEqualTo("旧");
        assertThat(this.count("select count(*) from data_shadow_answer a join data_shadow d on d.id = a.data_shadow_id where d.name = '" + name + "'")).isEqualTo(2);
        // A second set with the same name and no answerList replaces the description. The role row
        // itself is left in place.
        assertThat(this.post("/dataShadow/set", json("openId", openId, "name", name, "description", "新")).getIntValue("code")).isEqualTo(200);
        assertThat(this.post("/dataShadow/queryByName", json("name", name)).getString("data")).isEqualTo("新");
        // A missing name is refused with "role name must not be empty".
        assertThat(this.post("/dataShadow/set", json("openId", openId, "description", "无名")).getString("message")).isEqualTo("角色名称不可为空");
    }

    /**
     * Parses the raw response body, so callers can read code, message and data the same way the
     * POST helper allows.
     */
    private JSONObject get(String path) {
        return JSONObject.parseObject(this.rest.getForObject(path, String.class));
    }

    /**
     * Runs a single-value count query and unboxes the result to int.
     */
    private int count(String sql) {
        return this.jdbc.queryForObject(sql, Integer.class);
    }

    @Test
    void anEmptyDataShadowResponseTakesAnswersButNotBlankOnes() {
        // Checks the response object directly, without HTTP: addAnswer skips a blank answer and
        // keeps a non-blank one.
        DataShadowResponse response = DataShadowResponse.empty();
        response.addAnswer(" ");
        response.addAnswer("是的");
        assertThat(response.getAnswerList()).containsExactly("是的");
    }
}
