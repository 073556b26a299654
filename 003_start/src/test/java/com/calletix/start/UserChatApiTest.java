/*
 * Drives login, settings, chat and locking through HTTP against the running application. Each test
 * logs in its own user, so balances and bills are read per openId through the base class helpers.
 * Chat answers come back as echo text that reports the message count, the system-message count and
 * the temperature sent. That echo lets a test see exactly what ChatChatService built for each
 * model.
 */
package com.calletix.start;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calletix.model.enums.BillTypeEnum;
import com.calletix.service.transfer.LimitService;
import com.calletix.util.GuidUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class UserChatApiTest extends ApiTestBase {

    /**
     * Injected so one test can hold a user's chat lock directly and observe how the endpoint
     * refuses a second caller.
     */
    @Autowired
    private LimitService limitService;

    @Test
    void loginRegistersUpdatesAKnownUserAndRefusesAUsedCode() {
        // Two codes share one UUID prefix and different suffixes, and the test expects both to
        // resolve to the same openId. The second login updates the nickname instead of creating a
        // user.
        String code = GuidUtil.getUUID();
        JSONObject user = this.post("/wechat/getUserInfo", json("jsCode", code + ".1", "nickname", "甲")).getJSONObject("data");
        assertThat(user.getIntValue("model")).isZero();
        assertThat(user.getIntValue("creativeAbility")).isEqualTo(2);
        assertThat(user.getLongValue("balance")).isZero();
        JSONObject again = this.post("/wechat/getUserInfo", json("jsCode", code + ".2", "nickname", "乙")).getJSONObject("data");
        assertThat(again.getString("openId")).isEqualTo(user.getString("openId"));
        assertThat(again.getString("nickname")).isEqualTo("乙");
        // Sending code ".2" again is refused with "code been used".
        assertThat(this.post("/wechat/getUserInfo", json("jsCode", code + ".2")).getString("message")).isEqualTo("code been used");
        JSONArray chats = this.post("/chat/getChatList", json("openId", user.getString("openId"))).getJSONArray("data");
        // A newly registered user starts with exactly two chats, each carrying the same letter
        // title.
        assertThat(chats).hasSize(2).allMatch(chat -> "至用户的一封信".equals(((JSONObject) chat).getString("title")));
    }

    @Test
    void referralGiftIsGivenOnceAndOnlyForANewUser() {
        // The first two logins resolve to one new user, and the third names a reference that does
        // not exist. The inviter therefore ends at 100 with exactly one gift bill: the second
        // login adds no second gift.
        String inviter = this.login(null);
        String code = GuidUtil.getUUID();
        this.post("/wechat/getUserInfo", json("jsCode", code + ".1", "reference", inviter));
        this.post("/wechat/getUserInfo", json("jsCode", code + ".2", "reference", inviter));
        this.post("/wechat/getUserInfo", json("jsCode", GuidUtil.getUUID(), "reference", "nobody"));
        assertThat(this.balance(inviter)).isEqualTo(100);
        assertThat(this.bills(inviter, BillTypeEnum.GIFT.getValue())).isEqualTo(1);
    }

    @Test
    void settingsAreSavedAndUnknownValuesRefused() {
        String openId = this.login(null);
        // Model 3 and creative ability 4 are accepted. Model 9 and creative ability 15 are refused
        // by name with their own messages.
        assertThat(this.post("/user/setModel", json("openId", openId, "model", 3)).getIntValue("code")).isEqualTo(200);
        assertThat(this.post("/user/setCreativeAbility", json("openId", openId, "creativeAbility", 4)).getIntValue("code")).isEqualTo(200);
        assertThat(this.post("/user/setOpenAiKey", json("openId", openId, "openAiKey", "sk-own")).getIntValue("code")).isEqualTo(200);
        assertThat(this.post("/user/setModel", json("openId", openId, "model", 9)).getString("message")).isEqualTo("会话模式不存在");
        assertThat(this.post("/user/setCreativeAbility", json("openId", openId, "creativeAbility", 15)).getString("message")).isEqualTo("创造力不存在");
        JSONObject user = this.post("/user/getInfo", json("openId", openId)).getJSONObject("data");
        assertThat(user.getIntValue("model")).isEqualTo(3);
        assertThat(user.getIntValue("creativeAbility")).isEqualTo(4);
        // The key is checked in the user table rather than in the getInfo response.
        assertThat(this.jdbc.queryForObject("select open_ai_key from user where open_id = ?", String.class, openId)).isEqualTo("sk-own");
        assertThat(this.post("/user/getInfo", json("openId", "nobody")).getString("message")).isEqualTo("用户不存在");
        // A blank openId is refused as an empty parameter, while an unknown openId is refused as
        // "user does not exist".
        assertThat(this.post("/user/getInfo", json("openId", " ")).getString("message")).isEqualTo("请求参数不可为空");
    }

    @Test
    void relationChatSendsEarlierMessagesSavesTheAnswerAndCharges() {
        String openId = this.login(null);
        this.setBalance(openId, 10);
        this.post("/user/setModel", json("openId", openId, "model", 1));
        this.post("/user/setCreativeAbility", json("openId", openId, "creativeAbility", 4));
        JSONObject first = this.post("/chat/chat", json("openId", openId, "content", "你好")).getJSONObject("data");
        // The first turn sends 1 message, and the second sends 3: the earlier user message, the
        // earlier answer and the new message.
        assertThat(first.getString("content")).isEqualTo("收到1条消息(system 0条, temperature 2.0)，最后一条是：你好");
        Long chatId = first.getLong("chatId");
        JSONObject second = this.post("/chat/chat", json("openId", openId, "chatId", chatId, "content", "再见")).getJSONObject("data");
        assertThat(second.getString("content")).startsWith("收到3条消息");
        // The balance falls from 10 to 4, so each of the two turns costs 3, with one consumption
        // bill per turn.
        assertThat(this.balance(openId)).isEqualTo(4);
        assertThat(this.bills(openId, BillTypeEnum.CONSUMPTION.getValue())).isEqualTo(2);
        assertThat(this.post("/chat/getChatContentList", json("openId", openId, "chatId", chatId)).getJSONArray("data"))
                .extracting(item -> ((JSONObject) item).getString("role")).containsExactly("user", "assistant", "user", "assistant");
        // The answer can be fetched again by its saved id and matches the text returned by the
        // chat call.
        JSONObject content = this.post("/chat/getChatContent", json("openId", openId, "chatId", chatId, "chatContentId", second.getLong("id")));
        assertThat(content.getJSONObject("data").getString("content")).isEqualTo(second.getString("content"));
    }

    @Test
    void normalSendsTheMessageAloneAndRolesAddASystemMessage() {
        String openId = this.login(null);
        Long chatId = this.post("/chat/chat", json("openId", openId, "content", "一")).getJSONObject("data").getLong("chatId");
        // Under the default model only the new message is sent, even though the chat already holds
        // a turn.
        assertThat(this.chat(openId, chatId, "二")).startsWith("收到1条消息(system 0条");
        // The balance is raised first because models 2 to 4 are priced. Each of those models adds
        // one system message, so 2 messages go out.
        this.setBalance(openId, 100);
        for (int model = 2; model <= 4; model++) {
            this.post("/user/setModel", json("openId", openId, "model", model));
            assertThat(this.chat(openId, chatId, "三")).startsWith("收到2条消息(system 1条");
        }
    }

    @Test
    void aPricedModelWithAShortBalanceGives501AndChargesNothing() {
        String openId = this.login(null);
        this.post("/user/setModel", json("openId", openId, "model", 4));
        this.setBalance(openId, 8);
        JSONObject result = this.post("/chat/chat", json("openId", openId, "content", "你好"));
        assertThat(result.getIntValue("code")).isEqualTo(501);
        assertThat(this.balance(openId)).isEqualTo(8);
        assertThat(this.bills(openId, BillTypeEnum.CONSUMPTION.getValue())).isZero();
        // ChatChatService checks the balance before it creates a chat, so no new chat appears and
        // the list keeps its single entry.
        assertThat(this.post("/chat/getChatList", json("openId", openId)).getJSONArray("data")).hasSize(1);
    }

    @Test
    void anotherUsersChatIsRefusedAndADeletedChatLeavesTheList() {
        // Every operation by a non-owner is refused with "session does not exist", and a refused
        // chat call returns no data. Only the owner's delete removes the chat from the list.
        String owner = this.login(null);
        String other = this.login(null);
        Long chatId = this.post("/chat/getChatList", json("openId", owner)).getJSONArray("data").getJSONObject(0).getLong("id");
        assertThat(this.post("/chat/getChatContentList", json("openId", other, "chatId", chatId)).getString("message")).isEqualTo("会话不存在");
        assertThat(this.post("/chat/getChatContent", json("openId", other, "chatId", chatId, "chatContentId", 1)).getString("message")).isEqualTo("会话不存在");
        assertThat(this.chat(other, chatId, "你好")).isNull();
        assertThat(this.post("/chat/chatDelete", json("openId", other, "chatId", chatId)).getString("message")).isEqualTo("会话不存在");
        assertThat(this.post("/chat/chatDelete", json("openId", owner, "chatId", chatId)).getIntValue("code")).isEqualTo(200);
        assertThat(this.post("/chat/getChatList", json("openId", owner)).getJSONArray("data"))
                .noneMatch(chat -> chatId.equals(((JSONObject) chat).getLong("id")));
    }

    @Test
    void aHeldLockRefusesASecondCaller() {
        String openId = this.login(null);
        assertThat(this.limitService.lock(openId)).isTrue();
        assertThat(this.post("/chat/chat", json("openId", openId, "content", "你好")).getString("message")).isEqualTo("让小燕子休息一会吧");
        this.limitService.unlock(openId);
        assertThat(this.chat(openId, null, "你好")).isNotNull();
    }

    @Test
    void testEndpointsStreamAChatAndAnswerAsARole(CapturedOutput output) {
        assertThat(this.rest.postForObject("/test/http", "sk-test", String.class)).matches("\\d{4}-\\d{2}-\\d{2} .*");
        assertThat(output.getOut()).contains("\"delta\":{\"content\":", "data: [DONE]");
        // The role endpoint must greet in the role's name and send 3 messages, including one
        // carrying the role description.
        String answer = this.rest.postForObject("/test/dataShadow", json("name", "李白", "roleDescription", "诗人", "roleAnswer", "诗", "question", "你是谁"), String.class);
        assertThat(answer).startsWith("你好，我是李白。").contains("收到3条消息", "你现在是：诗人");
    }

    /**
     * Returns null when the response has no data, as on a refused call, so tests can assert on a
     * refusal and on an answer through one helper.
     */
    private String chat(String openId, Long chatId, String content) {
        JSONObject data = this.post("/chat/chat", json("openId", openId, "chatId", chatId, "content", content)).getJSONObject("data");
        return null == data ? null : data.getString("content");
    }
}
