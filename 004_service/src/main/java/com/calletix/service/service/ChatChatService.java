/*
 * Runs one turn of a text chat. It loads the user, rejects a short balance before any writes,
 * creates or verifies the chat, builds the GPT request from the user's model and creative ability,
 * stores the user message, calls the model, stores the answer and charges. The model decides
 * whether a system prompt is added and whether earlier messages are replayed. Without a
 * transaction here, a failed model call leaves the user message saved and charges nothing, because
 * consume runs last.
 */
package com.calletix.service.service;

import com.calletix.dal.mapper.ChatContentMapper;
import com.calletix.model.controller.request.OpenAIChatRequest;
import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.controller.response.OpenAIChatResp;
import com.calletix.model.dto.ChatContentDTO;
import com.calletix.model.dto.UserDTO;
import com.calletix.model.enums.ChatContentTypeEnum;
import com.calletix.model.enums.ChatCreativeAbilityEnum;
import com.calletix.model.enums.ChatModelEnum;
import com.calletix.model.enums.ChatTypeEnum;
import com.calletix.model.enums.GPTModelEnum;
import com.calletix.model.enums.GPTRoleEnum;
import com.calletix.service.transfer.OpenAIService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 聊天会话
 */
@Service
public class ChatChatService {

    private static final Logger log = LoggerFactory.getLogger(ChatChatService.class);

    /**
     * Gives the system prompt for each model that has one; models not in the map send no system
     * message.
     */
    private static final Map<ChatModelEnum, String> SYSTEM_MESSAGE = Map.of(
            ChatModelEnum.CHILDREN, "你是一位耐心的儿童老师，请用孩子能听懂的简单语言回答。",
            ChatModelEnum.COUNSELING, "你是一位专业的心理咨询师，请温和、共情地倾听并给出建议。",
            ChatModelEnum.PRIVATE, "你是一个私董会，由多位经验丰富的企业家组成，请从多个角度给出经营建议。");

    @Autowired
    private UserService userService;

    @Autowired
    private ChatService chatService;

    @Autowired
    private AccountService accountService;

    @Autowired
    private OpenAIService openAIService;

    @Autowired
    private ChatContentMapper chatContentMapper;

    public ChatContentResp chat(String openId, Long chatId, String content) {
        UserDTO user = this.userService.getUser(openId);
        ChatModelEnum model = ChatModelEnum.get(user.getModel());
        // Runs before createChat, so a short balance throws code 501 before any chat or content
        // row exists.
        this.accountService.checkBalance(user, model.getPrice());
        if (null == chatId) {
            chatId = this.chatService.createChat(user, ChatTypeEnum.CHAT, content);
        } else {
            this.chatService.checkChat(user, chatId);
        }
        OpenAIChatRequest request = new OpenAIChatRequest();
        request.setModel(GPTModelEnum.GPT_3_5.getValue());
        // The ability's temperature is stored scaled by ten. An ability with temperature 20 sends
        // 2.0.
        request.setTemperature(ChatCreativeAbilityEnum.get(user.getCreativeAbility()).getTemperature() / 10.0);
        if (SYSTEM_MESSAGE.containsKey(model)) {
            request.addMessage(GPTRoleEnum.SYSTEM.getValue(), SYSTEM_MESSAGE.get(model));
        }
        if (ChatModelEnum.RELATION == model) {
            // The history is read before the new message is saved at the next step, so the new
            // message is sent once, as the last entry.
            for (ChatContentDTO earlier : this.chatContentMapper.queryByChat(chatId)) {
                request.addMessage(earlier.getRole(), earlier.getContent());
            }
        }
        request.addMessage(GPTRoleEnum.USER.getValue(), content);
        this.chatService.saveContent(chatId, GPTRoleEnum.USER.getValue(), ChatContentTypeEnum.TEXT, null, content);

        long beginTime = System.currentTimeMillis();
        OpenAIChatResp chatResp = this.openAIService.requestChatComplete(request, user.getOpenAiKey());
        log.info("[会话-聊天] openId={}, chatId={}, 请求GPT。耗时: {}ms", openId, chatId, System.currentTimeMillis() - beginTime);
        ChatContentDTO answer = this.chatService.saveContent(chatId, GPTRoleEnum.ASSISTANT.getValue(), ChatContentTypeEnum.TEXT,
                chatResp.getId(), chatResp.getChoices().get(0).getMessage().getContent());
        // Charging follows both saves. A price of 0 charges nothing, per consume.
        this.accountService.consume(user.getId(), model.getPrice(), model.getDesc() + ", chatId: " + chatId);
        // Re-reads the stored row so the response carries what was saved, including its generated
        // id.
        return this.chatService.getSavedContent(answer);
    }
}
