/*
 * Exercises ChatContentMapper against a sharded chat_content table. Three messages of one chat are
 * saved, then one is updated and appended to. The test then checks the reads by id, by chat, by
 * last message and by user role, including their order.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.dal.sharding.HashAlgorithmUtil;
import com.calletix.model.dto.ChatContentDTO;
import com.calletix.start.ApiTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ChatContentMapperTest extends ApiTestBase {

    @Autowired
    private ChatContentMapper chatContentMapper;

    @Test
    void savesIntoTheHashedTableAndQueriesByChat() {
        // Using a nanosecond timestamp as chatId keeps rows from earlier runs out of the counts
        // and lists.
        long chatId = System.nanoTime();
        ChatContentDTO question = content(chatId, "user", "问一");
        ChatContentDTO answer = content(chatId, "assistant", "答");
        ChatContentDTO question2 = content(chatId, "user", "问二");
        for (ChatContentDTO item : new ChatContentDTO[]{question, answer, question2}) {
            assertThat(this.chatContentMapper.save(item)).isEqualTo(1);
        }
        // Recomputes the shard with the same hash over 4 tables, which proves all three rows went
        // to one table.
        String table = "chat_content_" + HashAlgorithmUtil.hash(String.valueOf(chatId), 4);
        assertThat(this.jdbc.queryForObject("select count(*) from " + table + " where chat_id = ?", Integer.class, chatId)).isEqualTo(3);

        answer.setGptContentId("gpt-1");
        answer.setStatus(0);
        assertThat(this.chatContentMapper.update(answer)).isEqualTo(1);
        // Appending matches on chatId and gptContentId and turns "答" into "答案".
        assertThat(this.chatContentMapper.appendContent(chatId, "gpt-1", "案")).isEqualTo(1);
        ChatContentDTO saved = this.chatContentMapper.queryById(chatId, answer.getId());
        assertThat(saved.getContent()).isEqualTo("答案");
        assertThat(saved.getStatus()).isZero();
        // The same id under another chatId is not found, so lookups need the right chatId.
        assertThat(this.chatContentMapper.queryById(chatId + 1, answer.getId())).isNull();

        assertThat(this.chatContentMapper.queryLastByChat(chatId).getContent()).isEqualTo("问二");
        assertThat(this.chatContentMapper.queryByChat(chatId)).extracting(ChatContentDTO::getContent).containsExactly("问一", "答案", "问二");
        // Of the two user rows, 问一 and 问二, the arguments 1 and 5 return only 问二.
        assertThat(this.chatContentMapper.queryByChatByRole(chatId, "user", 1, 5)).extracting(ChatContentDTO::getContent).containsExactly("问二");
    }

    private static ChatContentDTO content(long chatId, String role, String text) {
        ChatContentDTO content = new ChatContentDTO();
        content.setChatId(chatId);
        content.setRole(role);
        content.setType(0);
        content.setStatus(1);
        content.setContent(text);
        return content;
    }
}
