package com.calletix.service.service;

import com.alibaba.fastjson.JSONObject;
import com.calletix.dal.mapper.PointMapper;
import com.calletix.dal.mapper.TipsMapper;
import com.calletix.model.controller.response.ChatContentResp;
import com.calletix.model.dto.PointDTO;
import com.calletix.model.dto.TipsDTO;
import com.calletix.model.enums.ChatTypeEnum;
import com.calletix.model.exp.DefaultException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * 文案信息: 会话指引、小贴士、分享
 */
@Service
public class InfoService {

    @Autowired
    private PointMapper pointMapper;

    @Autowired
    private TipsMapper tipsMapper;

    @Autowired
    private ChatService chatService;

    @Value("${info.share}")
    private String share;

    /**
     * 从info.json保存默认的会话指引和小贴士
     */
    public void init() throws IOException {
        JSONObject info;
        try (InputStream inputStream = new ClassPathResource("info.json").getInputStream()) {
            info = JSONObject.parseObject(inputStream, JSONObject.class);
        }
        List<PointDTO> pointList = new ArrayList<>();
        for (ChatTypeEnum type : ChatTypeEnum.values()) {
            for (String content : info.getJSONArray(type.name().toLowerCase()).toJavaList(String.class)) {
                PointDTO point = new PointDTO();
                point.setType(type.getValue());
                point.setContent(content);
                pointList.add(point);
            }
        }
        List<TipsDTO> tipsList = new ArrayList<>();
        for (String content : info.getJSONArray("tips").toJavaList(String.class)) {
            TipsDTO tips = new TipsDTO();
            tips.setContent(content);
            tipsList.add(tips);
        }
        this.pointMapper.save(pointList);
        this.tipsMapper.save(tipsList);
    }

    public PointDTO getPoint(Integer type) {
        ChatTypeEnum chatType = ChatTypeEnum.get(type);
        if (null == chatType) {
            throw new DefaultException("会话类型不存在");
        }
        return this.random(ChatTypeEnum.CHAT == chatType ? this.pointMapper.queryListByChat() : this.pointMapper.queryListByDraw());
    }

    public TipsDTO getTips() {
        return this.random(this.tipsMapper.queryAll());
    }

    public String getShare() {
        return this.share;
    }

    public ChatContentResp getChatShare(String openId, Long chatId, Long chatContentId) {
        return this.chatService.getChatContent(openId, chatId, chatContentId);
    }

    private <T> T random(List<T> list) {
        return list.isEmpty() ? null : list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }
}
