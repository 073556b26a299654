/*
 * Checks ChatMapper on one user's chats: a batch insert, lists split by type, the latest chat, and
 * a delete that only the owning user can perform.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.ChatDTO;
import com.calletix.start.ApiTestBase;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ChatMapperTest extends ApiTestBase {

    @Autowired
    private ChatMapper chatMapper;

    @Test
    void savesQueriesByTypeAndDeletes() {
        long userId = System.nanoTime();
        ChatDTO first = chat(userId, 0, "一");
        ChatDTO draw = chat(userId, 1, "绘画");
        ChatDTO second = chat(userId, 0, "二");
        // The batch save returns the row count and writes the ids back in list order, so first
        // gets a smaller id than second.
        assertThat(this.chatMapper.save(List.of(first, draw, second))).isEqualTo(3);
        assertThat(first.getId()).isNotNull().isLessThan(second.getId());

        // Only type 0 chats are listed, newest first; the type 1 chat is found through
        // queryByUserDraw instead.
        assertThat(this.chatMapper.queryByUserChat(userId)).extracting(ChatDTO::getTitle).containsExactly("二", "一");
        assertThat(this.chatMapper.queryLastByUserChat(userId).getId()).isEqualTo(second.getId());
        assertThat(this.chatMapper.queryByUserDraw(userId).getId()).isEqualTo(draw.getId());

        // A delete under another userId changes nothing and returns 0.
        assertThat(this.chatMapper.delete(userId + 1, second.getId())).isZero();
        assertThat(this.chatMapper.delete(userId, second.getId())).isEqualTo(1);
        // After the delete, both the list and the latest-chat lookup skip the deleted chat.
        assertThat(this.chatMapper.queryByUserChat(userId)).extracting(ChatDTO::getId).containsExactly(first.getId());
        assertThat(this.chatMapper.queryLastByUserChat(userId).getId()).isEqualTo(first.getId());
    }

    private static ChatDTO chat(long userId, int type, String title) {
        ChatDTO chat = new ChatDTO();
        chat.setUserId(userId);
        chat.setType(type);
        chat.setTitle(title);
        return chat;
    }
}
