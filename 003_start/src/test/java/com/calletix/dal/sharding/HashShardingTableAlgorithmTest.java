/*
 * Checks that HashShardingTableAlgorithm routes a chat_id to the table HashAlgorithmUtil names,
 * and that it fails when that table is not offered.
 */
package com.calletix.dal.sharding;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;
import org.junit.jupiter.api.Test;

class HashShardingTableAlgorithmTest {

    private final HashShardingTableAlgorithm algorithm = new HashShardingTableAlgorithm();

    @Test
    void routesToTheTableTheHashNamesAndThrowsForAMissingTable() {
        List<String> tables = List.of("chat_content_0", "chat_content_1", "chat_content_2", "chat_content_3");
        // For chat ids 1 to 8, the routed table must match the index the hash gives over four
        // tables.
        for (long chatId = 1; chatId <= 8; chatId++) {
            PreciseShardingValue<String> value = new PreciseShardingValue<>("chat_content", "chat_id", String.valueOf(chatId));
            assertThat(this.algorithm.doSharding(tables, value)).isEqualTo("chat_content_" + HashAlgorithmUtil.hash(String.valueOf(chatId), 4));
        }
        // hash("7", 3) is 55 mod 3 = 1, since "7" hashes to its char code 55. The offered tables
        // end in 9, 8 and (1 + 1) % 3 = 2, and none of them is chat_content_1, so doSharding
        // throws an UnsupportedOperationException that names it.
        long index = HashAlgorithmUtil.hash("7", 3);
        PreciseShardingValue<String> value = new PreciseShardingValue<>("chat_content", "chat_id", "7");
        assertThatThrownBy(() -> this.algorithm.doSharding(List.of("chat_content_9", "chat_content_8", "chat_content_" + (index + 1) % 3), value))
                .isInstanceOf(UnsupportedOperationException.class).hasMessageContaining("chat_content_" + index);
    }
}
