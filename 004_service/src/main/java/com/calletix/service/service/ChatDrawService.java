/*
 * Runs a drawing request inside one drawing chat per user, creating that chat on first use. The
 * flow checks the balance against the fixed image price, saves the prompt, fetches a 256 image,
 * and uploads it plus a thumbnail under one file name. It then stores that file name as a picture
 * answer and charges the price. The answer row holds only the file name; the full image and the
 * thumbnail sit under the "draw/" and "draw/thumbnail/" folders.
 */
package com.calletix.service.service;

import com.calletix.dal.mapper.ChatMapper;
import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.dto.ChatContentDTO;
import com.calletix.model.dto.ChatDTO;
import com.calletix.model.dto.UserDTO;
import com.calletix.model.enums.ChatContentTypeEnum;
import com.calletix.model.enums.ChatTypeEnum;
import com.calletix.model.enums.GPTRoleEnum;
import com.calletix.model.enums.GPTSizeEnum;
import com.calletix.service.transfer.FileService;
import com.calletix.service.transfer.OpenAIService;
import com.calletix.util.GuidUtil;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 绘画会话, 每个用户一个绘画会话
 */
@Service
public class ChatDrawService {

    /**
     * Every drawing uses this one size, so its price is what the balance check and the charge both
     * use.
     */
    private static final GPTSizeEnum SIZE = GPTSizeEnum.SIZE_256;

    /**
     * Thumbnail width in pixels; the height follows the image's aspect ratio.
     */
    private static final int THUMBNAIL_SIZE = 64;

    @Autowired
    private UserService userService;

    @Autowired
    private ChatService chatService;

    @Autowired
    private AccountService accountService;

    @Autowired
    private OpenAIService openAIService;

    @Autowired
    private FileService fileService;

    @Autowired
    private ChatMapper chatMapper;

    public ChatContentResp draw(String openId, String content) throws IOException {
        UserDTO user = this.userService.getUser(openId);
        this.accountService.checkBalance(user, SIZE.getPrice());
        // Looks up the user's existing drawing chat. A new one is titled with the drawing type's
        // description rather than the prompt.
        ChatDTO chat = this.chatMapper.queryByUserDraw(user.getId());
        Long chatId = null == chat ? this.chatService.createChat(user, ChatTypeEnum.DRAW, ChatTypeEnum.DRAW.getDesc()) : chat.getId();
        this.chatService.saveContent(chatId, GPTRoleEnum.USER.getValue(), ChatContentTypeEnum.TEXT, null, content);

        byte[] picture = this.openAIService.requestImage(content, SIZE, user.getOpenAiKey());
        // A fresh UUID name lets the full image and the thumbnail share one name in their two
        // folders.
        String fileName = GuidUtil.getUUID() + ".png";
        this.fileService.uploadAliyunOSS(picture, "draw/", fileName);
        this.fileService.uploadAliyunOSS(this.thumbnail(picture), "draw/thumbnail/", fileName);
        // The stored content is the file name, not the image bytes, and it is typed as a picture.
        // The GPT content id is null here.
        ChatContentDTO answer = this.chatService.saveContent(chatId, GPTRoleEnum.ASSISTANT.getValue(), ChatContentTypeEnum.PICTURE, null, fileName);
        this.accountService.consume(user.getId(), SIZE.getPrice(), "绘画" + SIZE.getValue() + ", chatId: " + chatId);
        return this.chatService.getSavedContent(answer);
    }

    private byte[] thumbnail(byte[] picture) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
        // The height is scaled from the width with integer division. A 256x256 image gives 64x64,
        // and a 256x512 image gives 64x128. TYPE_INT_RGB drops any alpha channel.
        BufferedImage thumbnail = new BufferedImage(THUMBNAIL_SIZE, THUMBNAIL_SIZE * image.getHeight() / image.getWidth(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumbnail.createGraphics();
        // Bilinear interpolation smooths the downscale.
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(image, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), null);
        // Disposing releases the graphics context before the image is encoded.
        graphics.dispose();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ImageIO.write(thumbnail, "png", outputStream);
        return outputStream.toByteArray();
    }
}
