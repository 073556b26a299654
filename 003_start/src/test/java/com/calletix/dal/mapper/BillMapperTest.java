/*
 * Inserts one bill through BillMapper and checks, with plain SQL on the bill table, that the row
 * exists and holds the detail text.
 */
package com.calletix.dal.mapper;

import static org.assertj.core.api.Assertions.assertThat;

import com.calletix.model.dto.BillDTO;
import com.calletix.start.ApiTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BillMapperTest extends ApiTestBase {

    @Autowired
    private BillMapper billMapper;

    @Test
    void saves() {
        BillDTO bill = new BillDTO();
        bill.setUserId(-1L);
        bill.setType(2);
        bill.setAmount(3L);
        bill.setDetail("账单");
        assertThat(this.billMapper.save(bill)).isEqualTo(1);
        // Reading the row by bill.getId() only works because save writes the generated id back
        // into the DTO.
        assertThat(this.jdbc.queryForObject("select detail from bill where id = ?", String.class, bill.getId())).isEqualTo("账单");
    }
}
