/*
 * Integration tests for drawing, file downloads and dictation through the HTTP API. They log in
 * fresh users and set balances directly in the database. They then check charges, stored images
 * and thumbnails, download headers, storage errors and the dictation reply.
 */
package com.calletix.start;

import static org.assertj.core.api.Assertions.assertThat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calletix.service.transfer.FileService;
import com.calletix.util.GuidUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;

class DrawFileSoundApiTest extends ApiTestBase {

    @Autowired
    private FileService fileService;

    @Test
    void drawStoresThePictureAndItsThumbnailAndListsIt() throws IOException {
        String openId = this.login(null);
        this.setBalance(openId, 100);
        assertThat(this.post("/chat/getChatContentListByDraw", json("openId", openId)).getJSONArray("data")).isEmpty();
        JSONObject picture = this.post("/chat/draw", json("openId", openId, "content", "一只猫")).getJSONObject("data");
        assertThat(picture.getIntValue("type")).isEqualTo(1);
        // The balance drops from 100 to 72, so one draw costs 28.
        assertThat(this.balance(openId)).isEqualTo(72);
        // The picture message's content is the stored file name, which both image routes use.
        String fileName = picture.getString("content");
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(this.rest.getForObject("/chat/image/" + fileName, byte[].class)));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(this.rest.getForObject("/chat/image/thumbnail/" + fileName, byte[].class)));
        assertThat(image.getWidth()).isEqualTo(256);
        assertThat(thumbnail.getWidth()).isLessThan(image.getWidth());

        JSONObject second = this.post("/chat/draw", json("openId", openId, "content", "一只狗")).getJSONObject("data");
        // A second draw lands in the same chat as the first.
        assertThat(second.getLong("chatId")).isEqualTo(picture.getLong("chatId"));
        JSONArray list = this.post("/chat/getChatContentListByDraw", json("openId", openId)).getJSONArray("data");
        // The draw list alternates prompt and picture file name, in order of creation.
        assertThat(list).extracting(item -> ((JSONObject) item).getString("content")).containsExactly("一只猫", fileName, "一只狗", second.getString("content"));
    }

    @Test
    void drawWithAShortBalanceGives501AndStoresNothing() {
        String openId = this.login(null);
        // 27 is one short of the 28 a draw costs, so the call fails with 501, stores no message
        // and charges nothing.
        this.setBalance(openId, 27);
        assertThat(this.post("/chat/draw", json("openId", openId, "content", "一只猫")).getIntValue("code")).isEqualTo(501);
        assertThat(this.post("/chat/getChatContentListByDraw", json("openId", openId)).getJSONArray("data")).isEmpty();
        assertThat(this.balance(openId)).isEqualTo(27);
    }

    @Test
    void downloadsStreamEachFolderAndNameTheFileBeforeTheUnderscore() {
        String name = GuidUtil.getUUID();
        // Each pair maps a download route prefix to the storage folder it reads from.
        String[][] routes = {{"/test/download/", "draw/"}, {"/info/image/", "share/original/"}, {"/info/image/thumbnail/", "share/thumbnail/"},
                {"/paper/download/", "paper/"}, {"/novel/download/", "novel/"}};
        for (String[] route : routes) {
            // Each folder gets a file whose content is the folder plus the name, so the body
            // proves the route read from the right folder.
            this.fileService.uploadAliyunOSS((route[1] + name).getBytes(StandardCharsets.UTF_8), route[1], "报告_" + name + ".pdf");
            ResponseEntity<String> response = this.rest.getForEntity(route[0] + "报告_" + name + ".pdf", String.class);
            assertThat(response.getBody()).isEqualTo(route[1] + name);
            // Download routes other than /test name the attachment after the percent-encoded part
            // before the underscore, plus .pdf.
            if (route[0].endsWith("download/") && !route[0].startsWith("/test")) {
                assertThat(response.getHeaders().getFirst("content-disposition")).isEqualTo("attachment;filename=%E6%8A%A5%E5%91%8A.pdf");
            }
        }
        // A missing key returns the storage error text, with NoSuchKey, as the response body, and
        // the image route behaves the same.
        assertThat(this.rest.getForObject("/paper/download/missing_" + name + ".pdf", String.class)).contains("NoSuchKey", "The specified key does not exist.");
        assertThat(this.rest.getForObject("/chat/image/" + name, String.class)).contains("NoSuchKey");
    }

    @Test
    void dictationReturnsTheTextOfTheRecording() {
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("openId", this.login(null));
        // ByteArrayResource has no file name of its own, so the override gives the part one and it
        // is sent as a file.
        form.add("file", new ByteArrayResource("hello".getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "sound.mp3";
            }
        });
        // The expected reply begins with "语音5字节", which contains the 5-byte length of "hello".
        assertThat(this.post("/sound/dictation", form).getString("data")).startsWith("语音5字节");
        // /test/upload takes the same form without openId and returns the plain text rather than a
        // Result.
        form.remove("openId");
        assertThat(this.rest.postForObject("/test/upload", form, String.class)).startsWith("语音5字节");
    }
}
