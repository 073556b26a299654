/*
 * Walks one user through an insert, a partial update and three balance changes, then checks a
 * lookup by an unknown openId.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.UserDTO;
import com.calletix.start.ApiTestBase;
import com.calletix.util.GuidUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserMapperTest extends ApiTestBase {

    @Autowired
    private UserMapper userMapper;

    @Test
    void savesQueriesUpdatesAndChangesBalance() {
        UserDTO user = new UserDTO();
        user.setOpenId(GuidUtil.getUUID());
        user.setNickname("甲");
        user.setFace("face");
        user.setModel(0);
        user.setCreativeAbility(2);
        user.setStatus(0);
        user.setBalance(0L);
        assertThat(this.userMapper.save(user)).isEqualTo(1);
        // Save writes the generated id back into the DTO, and the later calls use it.
        assertThat(user.getId()).isNotNull();

        // Only nickname and model are set, so update must leave face and the other fields alone.
        UserDTO change = new UserDTO();
        change.setId(user.getId());
        change.setNickname("乙");
        change.setModel(3);
        this.userMapper.update(change);
        UserDTO saved = this.userMapper.queryByOpenId(user.getOpenId());
        assertThat(saved.getNickname()).isEqualTo("乙");
        assertThat(saved.getFace()).isEqualTo("face");
        assertThat(saved.getModel()).isEqualTo(3);

        // The balance goes from 0 to 100. Taking 101 would reach -1, so that call returns 0 and
        // the balance stays 100. Taking 100 reaches exactly 0 and succeeds.
        assertThat(this.userMapper.updateBalance(user.getId(), 100)).isEqualTo(1);
        assertThat(this.userMapper.updateBalance(user.getId(), -101)).isZero();
        assertThat(this.userMapper.updateBalance(user.getId(), -100)).isEqualTo(1);
        assertThat(this.userMapper.queryByOpenId(user.getOpenId()).getBalance()).isZero();
        // An openId with no row yields null.
        assertThat(this.userMapper.queryByOpenId("nobody")).isNull();
    }
}
