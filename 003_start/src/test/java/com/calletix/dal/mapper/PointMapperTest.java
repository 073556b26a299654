/*
 * Saves one chat point and one drawing point and checks that each list returns only its own type.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.PointDTO;
import com.calletix.start.ApiTestBase;
import com.calletix.util.GuidUtil;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PointMapperTest extends ApiTestBase {

    @Autowired
    private PointMapper pointMapper;

    @Test
    void savesAndQueriesEachType() {
        // UUID suffixes make the contents unique, since the lists return every point of a type and
        // not just these two.
        String chat = "聊天" + GuidUtil.getUUID();
        String draw = "绘画" + GuidUtil.getUUID();
        // Type 0 is the chat point and type 1 is the drawing point.
        assertThat(this.pointMapper.save(List.of(point(0, chat), point(1, draw)))).isEqualTo(2);
        assertThat(this.pointMapper.queryListByChat()).extracting(PointDTO::getContent).contains(chat).doesNotContain(draw);
        assertThat(this.pointMapper.queryListByDraw()).extracting(PointDTO::getContent).contains(draw).doesNotContain(chat);
    }

    private static PointDTO point(int type, String content) {
        PointDTO point = new PointDTO();
        point.setType(type);
        point.setContent(content);
        return point;
    }
}
