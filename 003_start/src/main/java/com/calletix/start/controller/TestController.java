/*
 * Exposes test endpoints under /test that exercise the application's services. One returns the
 * current time, and another posts a streaming chat-completion request to the configured OpenAI
 * base URL with a caller-supplied key and logs each raw response line. Others stream a stored file
 * from Aliyun OSS, turn an uploaded sound file into dictation text, and build a role-playing
 * prompt sent through OpenAIService. Failures are logged or returned as the exception message
 * rather than thrown, so callers get an ordinary response body even on error.
 */
package com.calletix.start.controller;

import com.alibaba.fastjson.JSONObject;
import com.calletix.model.controller.request.OpenAIChatRequest;
import com.calletix.model.controller.response.OpenAIChatResp;
import com.calletix.model.enums.ChatCreativeAbilityEnum;
import com.calletix.model.enums.GPTModelEnum;
import com.calletix.model.enums.GPTRoleEnum;
import com.calletix.service.service.SoundService;
import com.calletix.service.transfer.FileService;
import com.calletix.service.transfer.OpenAIService;
import com.calletix.util.DateUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/test")
public class TestController {

    private static final Logger log = LoggerFactory.getLogger(TestController.class);

    @Autowired
    private FileService fileService;

    @Autowired
    private SoundService soundService;

    @Autowired
    private OpenAIService openAIService;

    /**
     * The http endpoint appends /v1/chat/completions to this value, so it holds only the scheme,
     * host and any path prefix.
     */
    @Value("${openai.url}")
    private String openAiUrl;

    /**
     * Returns the current time as text in the yyyy-MM-dd HH:mm:ss form.
     */
    @RequestMapping("/getInfo")
    public Object getInfo() {
        return DateUtil.format(DateUtil.now(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The raw request body is used as the bearer token, so a body of abc produces the header
     * "Authorization: Bearer abc".
     */
    @RequestMapping("/http")
    public Object http(@RequestBody String key) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", "gzip, deflate, br");
        headers.put("Connection", "keep-alive");
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + key);

        // Try-with-resources closes the client on success and on failure, and any exception, such
        // as a connection error, is only logged.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) {
            OpenAIChatRequest request = new OpenAIChatRequest();
            request.setModel(GPTModelEnum.GPT_3_5.getValue());
            // The enum's temperature is divided by 10.0 to scale it into a decimal, so an enum
            // value of 10 would give 1.0.
            request.setTemperature(ChatCreativeAbilityEnum.TEMPERATURE_1_0.getTemperature() / 10.0);
            // With streaming on, the body arrives as a series of lines, which the loop below logs
            // one by one until the stream ends rather than parsing them.
            request.setStream(true);
            request.addMessage(GPTRoleEnum.USER.getValue(), "给我一个启发");

            HttpPost httpPost = new HttpPost(openAiUrl + "/v1/chat/completions");
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
            StringEntity entity = new StringEntity(OpenAIChatRequest.getRequestBody(request), ContentType.APPLICATION_JSON);
            httpPost.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            log.info("=========================================");
            while ((line = bufferedReader.readLine()) != null) {
                log.info(line);
            }
            log.info("=========================================");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // The timestamp is returned whether or not the call succeeded, and the model's reply goes
        // only to the log.
        return DateUtil.format(DateUtil.now(), "yyyy-MM-dd HH:mm:ss");
    }

    @RequestMapping("/download/{fileName}")
    public Object download(HttpServletResponse response, @PathVariable String fileName) {
        try {
            // The name is URL-encoded as UTF-8 so non-ASCII names survive in the header, and
            // URLEncoder turns spaces into '+', so "a b.png" is sent as "a+b.png".
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, StandardCharsets.UTF_8));
            // The object is read from the draw/ prefix and written into the servlet output stream.
            // On success null is returned because the content goes out through that stream, and on
            // failure the exception message is returned instead.
            fileService.downloadAliyunOSS(response.getOutputStream(), "draw/", fileName);
        } catch (Exception e) {
            return e.getMessage();
        }
        return null;
    }

    @PostMapping("/upload")
    public Object handleFileUpload(@RequestParam("file") MultipartFile file) {
        try {
            // The multipart upload is converted by FileService before dictation, with null passed
            // as the first argument, and any exception becomes the returned message text.
            return soundService.soundDictation(null, fileService.convertUploadFile(file));
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @RequestMapping("/dataShadow")
    public Object dataShadow(@RequestBody String requestBody) {
        try {
            // Expects a JSON object with name, roleDescription, roleAnswer and question. A missing
            // key yields null, which string concatenation puts into the prompts as the text
            // "null".
            JSONObject jsonObject = JSONObject.parseObject(requestBody);
            String name = jsonObject.getString("name"), roleDescription = jsonObject.getString("roleDescription"),
                   roleAnswer = jsonObject.getString("roleAnswer"), question = jsonObject.getString("question");

            long beginTime = System.currentTimeMillis();
            OpenAIChatRequest chatRequest = new OpenAIChatRequest();
            chatRequest.setModel(GPTModelEnum.GPT_3_5.getValue());
            chatRequest.setTemperature(1.0);
            // Three user messages are added in order: the question, an instruction to answer
            // around roleAnswer and introduce itself first, and a statement that the model is now
            // roleDescription.
            chatRequest.addMessage(GPTRoleEnum.USER.getValue(), question);
            chatRequest.addMessage(GPTRoleEnum.USER.getValue(), "以下问题请围绕“" + roleAnswer + "”来进行回答，并在回答前简单的介绍一下自己");
            chatRequest.addMessage(GPTRoleEnum.USER.getValue(), "你现在是：" + roleDescription);
            log.info("[{}] chatRequest{}, 请求GPT", "设置会话内容关键词", chatRequest);
            OpenAIChatResp chatResp = openAIService.requestChatComplete(chatRequest);
            long endTime = System.currentTimeMillis();
            // The elapsed time covers building and sending the request, so a begin time of 1000
            // and an end time of 3500 logs 2500ms.
            log.info("[{}] chatRequest{}, chatResp={}, 请求GPT。耗时: {}ms", "设置会话内容关键词", chatRequest, chatResp, (endTime - beginTime));

            // A fixed greeting containing the caller-supplied name is placed before the model's
            // text.
            String result = "你好，我是" + name + "。很荣幸将由我来回答你的问题。\n\n";

            // Only the first choice's content is used. An empty choices list throws, and the catch
            // block turns that into the exception message as the response.
            return result + chatResp.getChoices().get(0).getMessage().getContent();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return e.getMessage();
        }
    }

}
