/*
 * Spring REST controller under /chat/ that serves a user's chat sessions, chat and drawing
 * content, and streams drawn images back as downloads. Each JSON endpoint checks its ChatRequest,
 * calls one service with the request's openId and IDs, and wraps the answer or the exception
 * message in a Result. The endpoints that read content lists or produce new content first take a
 * per-openId lock from LimitService and refuse the call if it is held, releasing it in a finally
 * block. The two download endpoints write file bytes straight to the servlet response.
 */
package com.calletix.start.controller;

import com.calletix.model.Result;
import com.calletix.model.controller.request.ChatRequest;
import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.controller.response.ChatResp;
import com.calletix.model.exp.DefaultException;
import com.calletix.model.mapping.ChatAssembler;
import com.calletix.service.service.ChatChatService;
import com.calletix.service.service.ChatDrawService;
import com.calletix.service.service.ChatService;
import com.calletix.service.transfer.FileService;
import com.calletix.service.transfer.LimitService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/chat/")
public class ChatController {

    private static final Logger log = LoggerFactory.getLogger(ChatController.class);

    /**
     * Converts the session entities from ChatService into ChatResp; only getChatList uses it,
     * while the other endpoints return the service's objects unchanged.
     */
    @Autowired
    private ChatAssembler chatAssembler;

    @Autowired
    private ChatService chatService;

    @Autowired
    private ChatChatService chatChatService;

    @Autowired
    private ChatDrawService chatDrawService;

    @Autowired
    private FileService fileService;

    @Autowired
    private LimitService limitService;

    /**
     * 获取会话列表
     */
    @PostMapping("/getChatList")
    public Result<List<ChatResp>> getChatList(@RequestBody ChatRequest chatRequest) {
        // Only openId is needed here because the list covers every session of that user.
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId())) {
            return Result.fail("请求参数不可为空");
        }
        try {
            // The service result goes through the assembler before it is wrapped, so the response
            // carries ChatResp items rather than the service's own type.
            return Result.success(chatAssembler.convertChat(chatService.getChatList(chatRequest.getOpenId())));
        } catch (Exception e) {
            // The exception is passed as the last argument with no placeholder for it, so SLF4J
            // logs the stack trace in addition to the message.
            log.error("[会话-聊天] chatRequest={}, 获取聊天列表, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    /**
     * 删除会话
     */
    @PostMapping("/chatDelete")
    public Result<Void> chatDelete(@RequestBody ChatRequest chatRequest) {
        // Deleting needs the owner's openId as well as the chatId, and both go to the service
        // together.
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId()) || null == chatRequest.getChatId()) {
            return Result.fail("请求参数不可为空");
        }
        log.info("[会话-聊天] chatRequest={}, 删除会话", chatRequest);
        try {
            chatService.delete(chatRequest.getOpenId(), chatRequest.getChatId());
            return Result.success();
        } catch (Exception e) {
            log.error("[会话-聊天] chatRequest={}, 删除会话, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    /**
     * 获取聊天内容列表
     */
    @PostMapping("/getChatContentList")
    public Result<List<ChatContentResp>> getChatContentList(@RequestBody ChatRequest chatRequest) {
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId()) || null == chatRequest.getChatId()) {
            return Result.fail("请求参数不可为空");
        }
        // A failed lock returns before the try block, so the finally never runs and a lock held by
        // another request for the same openId is not released by this one.
        boolean isLock = limitService.lock(chatRequest.getOpenId());
        if (!isLock) {
            return Result.fail("让小燕子休息一会吧");
        }
        try {
            return Result.success(chatService.getChatContentList(chatRequest.getOpenId(), chatRequest.getChatId()));
        } catch (Exception e) {
            log.error("[会话-聊天] chatRequest={}, 获取聊天内容列表, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        } finally {
            // Runs on success and on exception alike, so a failing service call does not leave the
            // openId locked.
            limitService.unlock(chatRequest.getOpenId());
        }
    }

    /**
     * 获取绘画内容列表
     */
    @PostMapping("/getChatContentListByDraw")
    public Result<List<ChatContentResp>> getChatContentListByDraw(@RequestBody ChatRequest chatRequest) {
        // Drawing content is fetched per user, so unlike getChatContentList no chatId is needed.
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId())) {
            return Result.fail("请求参数不可为空");
        }
        boolean isLock = limitService.lock(chatRequest.getOpenId());
        if (!isLock) {
            return Result.fail("让小燕子休息一会吧");
        }
        try {
            return Result.success(chatService.getChatContentListByDraw(chatRequest.getOpenId()));
        } catch (Exception e) {
            log.error("[会话-绘画] chatRequest={}, 获取绘画内容列表, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        } finally {
            limitService.unlock(chatRequest.getOpenId());
        }
    }

    /**
     * 获取指定的聊天内容
     */
    @PostMapping("/getChatContent")
    public Result<ChatContentResp> getChatContent(@RequestBody ChatRequest chatRequest) {
        // A single content item is addressed by all three identifiers: user, session and content
        // ID.
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId()) ||
                null == chatRequest.getChatId() || null == chatRequest.getChatContentId()) {
            return Result.fail("请求参数不可为空");
        }
        try {
            return Result.success(chatService.getChatContent(chatRequest.getOpenId(), chatRequest.getChatId(), chatRequest.getChatContentId()));
        } catch (Exception e) {
            log.error("[会话] chatRequest={}, 获取指定会话内容, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    /**
     * 聊天
     */
    @PostMapping("/chat")
    public Result<ChatContentResp> chat(@RequestBody ChatRequest chatRequest) {
        // Content is only checked for null, so an empty or blank string passes. chatId is not
        // required and may reach chatChatService.chat as null.
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId()) ||
                null == chatRequest.getContent()) {
            return Result.fail("请求参数不可为空");
        }
        log.info("[会话-聊天] chatRequest={}, 聊天", chatRequest);
        boolean isLock = limitService.lock(chatRequest.getOpenId());
        if (!isLock) {
            return Result.fail("让小燕子休息一会吧");
        }
        try {
            return Result.success(chatChatService.chat(chatRequest.getOpenId(), chatRequest.getChatId(), chatRequest.getContent()));
        } catch (DefaultException e) {
            log.error("[会话-聊天] chatRequest={}, 聊天, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            log.error("[会话-聊天] chatRequest={}, 聊天, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        } finally {
            limitService.unlock(chatRequest.getOpenId());
        }
    }

    /**
     * 聊天-绘画
     */
    @PostMapping("/draw")
    public Result<ChatContentResp> draw(@RequestBody ChatRequest chatRequest) {
        if (null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId()) ||
                null == chatRequest.getContent()) {
            return Result.fail("请求参数不可为空");
        }
        log.info("[会话-绘画] chatRequest={}, 绘画", chatRequest);
        boolean isLock = limitService.lock(chatRequest.getOpenId());
        if (!isLock) {
            return Result.fail("让小燕子休息一会吧");
        }
        try {
            // Drawing takes only the user and the prompt text. The request's chatId is not passed
            // on.
            return Result.success(chatDrawService.draw(chatRequest.getOpenId(), chatRequest.getContent()));
        } catch (DefaultException e) {
            log.error("[会话-绘画] chatRequest={}, 绘画, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            log.error("[会话-绘画] chatRequest={}, 绘画, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        } finally {
            limitService.unlock(chatRequest.getOpenId());
        }
    }

    /**
     * 下载图片
     */
    @RequestMapping("/image/{fileName}")
    public Object download(HttpServletResponse response, @PathVariable String fileName) {
        try {
            // The header is set before any bytes are streamed, because headers can no longer
            // change once the body is committed. URLEncoder uses form encoding, so "a b.png"
            // becomes "a+b.png" in the filename.
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            // Full-size images are read from the "draw/" prefix, so the fileName from the path is
            // looked up as "draw/" + fileName.
            fileService.downloadAliyunOSS(response.getOutputStream(), "draw/", fileName);
        } catch (Exception e) {
            // On failure the exception message becomes the response body, in place of image bytes.
            return e.getMessage();
        }
        // Returning null means the controller adds no body of its own, because the image was
        // already written to the response stream.
        return null;
    }

    /**
     * 下载缩略图
     */
    @RequestMapping("/image/thumbnail/{fileName}")
    public Object downloadThumbnail(HttpServletResponse response, @PathVariable String fileName) {
        // @RequestMapping without a method accepts any HTTP method, unlike the POST-only endpoints
        // above.
        try {
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            // Same flow as download, but it reads from the "draw/thumbnail/" prefix, so a
            // thumbnail and its full image can share a file name.
            fileService.downloadAliyunOSS(response.getOutputStream(), "draw/thumbnail/", fileName);
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }
}
