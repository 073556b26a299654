package com.calletix.service.service;

import com.calletix.model.dto.UserDTO;
import com.calletix.service.transfer.OpenAIService;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 语音识别
 */
@Service
public class SoundService {

    private static final Logger log = LoggerFactory.getLogger(SoundService.class);

    @Autowired
    private UserService userService;

    @Autowired
    private OpenAIService openAIService;

    /**
     * 识别后删除文件; openId为空时使用系统配置的openAiKey
     */
    public String soundDictation(String openId, File file) {
        try {
            UserDTO user = null == openId ? null : this.userService.getUserInfo(openId);
            return this.openAIService.requestTranscription(file, null == user ? null : user.getOpenAiKey());
        } finally {
            if (!file.delete()) {
                log.warn("[语音识别] file={}, 临时文件删除失败", file);
            }
        }
    }
}
