/*
 * Serves copy text for the client (session guides by type, tips, share text and per-chat share
 * content) and streams stored share images. The text endpoints fetch an entity from the info
 * service and map it to a response through the assembler. Failures are logged and returned as a
 * failed Result with the exception message. The per-chat share endpoint serializes calls per
 * openId through the limit service. The two image endpoints write file bytes straight into the
 * servlet response from fixed storage prefixes.
 */
package com.calletix.start.controller;

import com.calletix.model.Result;
import com.calletix.model.controller.request.ChatRequest;
import com.calletix.model.controller.response.CopyInfoResp;
import com.calletix.model.exp.DefaultException;
import com.calletix.model.mapping.CopyInfoAssembler;
import com.calletix.service.service.InfoService;
import com.calletix.service.transfer.FileService;
import com.calletix.service.transfer.LimitService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/info/")
@Api(tags = "文案信息API")
public class InfoController {

    private static final Logger log = LoggerFactory.getLogger(InfoController.class);

    @Autowired
    private CopyInfoAssembler copyInfoAssembler;

    @Autowired
    private InfoService infoService;

    @Autowired
    private FileService fileService;

    @Autowired
    private LimitService limitService;

    @GetMapping("/init")
    @ApiOperation("初始化")
    public Result<CopyInfoResp> init(){
        try{
            this.infoService.init();
            return Result.success();
        }catch(Exception e){
            log.error("[文案信息] 初始化, 异常: {}", e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @GetMapping("/getPoint/{type}")
    @ApiOperation("获取会话指引")
    public Result<CopyInfoResp> getPoint(@PathVariable Integer type){
        try{
            // The integer path segment picks which guide the service returns, and the assembler
            // converts it into the response object.
            return Result.success(this.copyInfoAssembler.convert(this.infoService.getPoint(type)));
        }catch(Exception e){
            log.error("[文案信息] type={}, 获取会话指引, 异常: {}", type, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @GetMapping("/getTips")
    @ApiOperation("获取小贴士")
    public Result<CopyInfoResp> getTips(){
        try{
            return Result.success(this.copyInfoAssembler.convert(this.infoService.getTips()));
        }catch(Exception e){
            log.error("[文案信息] 获取小贴士, 异常: {}", e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @GetMapping("/getShare")
    @ApiOperation("获取分享")
    public Result<CopyInfoResp> getShare(){
        try{
            return Result.success(this.copyInfoAssembler.convert(this.infoService.getShare()));
        }catch(Exception e){
            log.error("[文案信息] 获取分享, 异常: {}", e.getMessage(), e);
            return Result.fail(e.getMessage());
        }
    }

    @GetMapping("/getShare/{type}")
    @ApiOperation("获取分享")
    public Result<CopyInfoResp> getShareByType(@PathVariable String type){
        // Only the balance-not-enough error code, compared in its decimal string form, gets a
        // fixed invitation message. Any other type, including non-numeric text, returns success
        // with no content.
        if(String.valueOf(DefaultException.BALANCE_NOT_ENOUGH).equals(type)){
            CopyInfoResp resp = new CopyInfoResp();
            resp.setContent("您的账户余额不足，邀请新用户登录即可获得1元奖励！");
            return Result.success(resp);
        }
        return Result.success();
    }

    @PostMapping("/getChatShare")
    @ApiOperation("获取会话分享")
    public Result<CopyInfoResp> getChatShare(@RequestBody ChatRequest chatRequest){
        // All of openId, chatId and chatContentId must be present, and a blank openId counts as
        // missing.
        if(null == chatRequest || StringUtils.isBlank(chatRequest.getOpenId()) || null == chatRequest.getChatId() || null == chatRequest.getChatContentId()){
            return Result.fail("请求参数不可为空");
        }
        // If the lock for this openId is not obtained, the call is refused before the try block,
        // so the finally block never releases a lock this request does not own.
        boolean isLock = this.limitService.lock(chatRequest.getOpenId());
        if(!isLock){
            return Result.fail("让小燕子休息一会吧");
        }
        try{
            return Result.success(this.copyInfoAssembler.convert(this.infoService.getChatShare(chatRequest.getOpenId(), chatRequest.getChatId(), chatRequest.getChatContentId())));
        }catch(Exception e){
            log.error("[会话] chatRequest={}, 获取会话分享, 异常: {}", chatRequest, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }finally{
            // Runs on both success and failure, so the openId lock taken above is always released.
            this.limitService.unlock(chatRequest.getOpenId());
        }
    }

    /**
     * No HTTP method is restricted on this mapping, so any method reaches it.
     */
    @RequestMapping(value = "/image/{fileName}")
    public Object download(HttpServletResponse response, @PathVariable String fileName){
        try{
            // The file name is URL-encoded as UTF-8 so that non-ASCII names fit in the header;
            // spaces become plus signs.
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            // 从阿里云OSS读取原图写入响应
            this.fileService.downloadAliyunOSS(response.getOutputStream(), "share/original/", fileName);
            // Returning null leaves the body as whatever was already written to the output stream.
            return null;
        }catch(Exception e){
            // On failure, the exception message is returned as the body instead.
            return e.getMessage();
        }
    }

    /**
     * Mirrors the original-image download but reads from the share/thumbnail/ prefix.
     */
    @RequestMapping(value = "/image/thumbnail/{fileName}")
    public Object downloadThumbnail(HttpServletResponse response, @PathVariable String fileName){
        try{
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            // 从阿里云OSS读取缩略图写入响应
            this.fileService.downloadAliyunOSS(response.getOutputStream(), "share/thumbnail/", fileName);
            return null;
        }catch(Exception e){
            return e.getMessage();
        }
    }

}
