/*
 * Accepts an uploaded audio file with an openId and returns the text recognized by the sound
 * service. Calls are gated per openId by the limit service. A request is refused when the lock
 * cannot be taken, and a lock that was taken is released in a finally block whatever the outcome.
 * The file service converts the upload before recognition.
 */
package com.calletix.start.controller;

import com.calletix.model.Result;
import com.calletix.model.exp.DefaultException;
import com.calletix.service.service.SoundService;
import com.calletix.service.transfer.FileService;
import com.calletix.service.transfer.LimitService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/sound/")
@Api(tags = "语音API")
public class SoundController {

    private static final Logger log = LoggerFactory.getLogger(SoundController.class);

    @Autowired
    private FileService fileService;

    @Autowired
    private SoundService soundService;

    @Autowired
    private LimitService limitService;

    @PostMapping("/dictation")
    @ApiOperation("语音识别")
    public Result<String> dictation(@RequestParam("openId") String openId, @RequestParam("file") MultipartFile file){
        // Both the multipart file and a non-blank openId are required.
        if(StringUtils.isBlank(openId) || null == file){
            return Result.fail("请求参数不可为空");
        }
        // The attempt is logged before locking, so refused attempts also appear in the log.
        log.info("[语音识别] openId={}, 语音识别", openId);
        boolean isLock = this.limitService.lock(openId);
        if(!isLock){
            return Result.fail("让小燕子休息一会吧");
        }
        try{
            return Result.success(this.soundService.soundDictation(openId, this.fileService.convertUploadFile(file)));
        }catch (DefaultException e){
            log.error("[语音识别] openId={}, 语音识别, 异常: {}", openId, e.getMessage(), e);
            return Result.fail(e.getErrorCode(), e.getMessage());
        }catch(Exception e){
            log.error("[语音识别] openId={}, 语音识别, 异常: {}", openId, e.getMessage(), e);
            return Result.fail(e.getMessage());
        }finally{
            this.limitService.unlock(openId);
        }
    }

}
