package com.calletix.service.transfer;

import com.alibaba.fastjson.JSONObject;
import com.calletix.model.controller.request.OpenAIChatRequest;
import com.calletix.model.controller.response.OpenAIChatResp;
import com.calletix.model.enums.GPTSizeEnum;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * OpenAI接口: 聊天、绘画、语音识别; 用户设置了自己的openAiKey时使用用户的key
 */
@Service
public class OpenAIService {

    private static final MediaType JSON = new MediaType(MediaType.APPLICATION_JSON, StandardCharsets.UTF_8);

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${openai.url}")
    private String url;

    @Value("${openai.key}")
    private String key;

    public OpenAIChatResp requestChatComplete(OpenAIChatRequest request) {
        return this.requestChatComplete(request, null);
    }

    public OpenAIChatResp requestChatComplete(OpenAIChatRequest request, String openAiKey) {
        String resp = this.post("/v1/chat/completions", OpenAIChatRequest.getRequestBody(request), JSON, openAiKey);
        return JSONObject.parseObject(resp, OpenAIChatResp.class);
    }

    /**
     * @return 生成的PNG图片
     */
    public byte[] requestImage(String prompt, GPTSizeEnum size, String openAiKey) {
        JSONObject request = new JSONObject();
        request.put("prompt", prompt);
        request.put("n", 1);
        request.put("size", size.getValue());
        request.put("response_format", "b64_json");
        String resp = this.post("/v1/images/generations", request.toJSONString(), JSON, openAiKey);
        String image = JSONObject.parseObject(resp).getJSONArray("data").getJSONObject(0).getString("b64_json");
        return Base64.getDecoder().decode(image);
    }

    /**
     * @return 识别出的文本
     */
    public String requestTranscription(File file, String openAiKey) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("model", "whisper-1");
        form.add("file", new FileSystemResource(file));
        String resp = this.post("/v1/audio/transcriptions", form, MediaType.MULTIPART_FORM_DATA, openAiKey);
        return JSONObject.parseObject(resp).getString("text");
    }

    private String post(String path, Object body, MediaType mediaType, String openAiKey) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(mediaType);
        headers.setBearerAuth(StringUtils.isBlank(openAiKey) ? this.key : openAiKey);
        return this.restTemplate.postForObject(this.url + path, new HttpEntity<>(body, headers), String.class);
    }
}
