/*
 * Routes each row to one physical table for ShardingSphere's precise sharding: the sharding
 * value's text is hashed over the number of available tables, and the result is appended to the
 * logic table name. A name not among the available targets makes the routing throw.
 */
package com.calletix.dal.sharding;

import java.util.Collection;

import org.apache.shardingsphere.api.sharding.standard.PreciseShardingAlgorithm;
import org.apache.shardingsphere.api.sharding.standard.PreciseShardingValue;

/**
 * 分表算法
 */
public class HashShardingTableAlgorithm implements PreciseShardingAlgorithm<String> {

  /**
   * Picks the physical table "logicTable_index", where index is the hash of the sharding value
   * over the number of available tables.
   */
  @Override
  public String doSharding(Collection<String> availableTargetNames, PreciseShardingValue<String> shardingValue) {
    Object value = shardingValue.getValue();
    // String concatenation turns a null value into the text "null" instead of throwing.
    long index = HashAlgorithmUtil.hash(value + "", availableTargetNames.size());
    String tableName = shardingValue.getLogicTableName() + "_" + index;
    // For logic table "order" and index 3, this looks for "order_3".
    if (availableTargetNames.contains(tableName)) {
      return tableName;
    }
    throw new UnsupportedOperationException(
        String.format("table: %s, shardingValue: %s, size: %s, index: %s, 分表%s不存在",
            shardingValue.getLogicTableName(), value, availableTargetNames.size(), index, tableName));
  }

  /**
   * Prints the index for a sample value over 16 tables.
   */
  public static void main(String[] args) {
    System.out.println(HashAlgorithmUtil.hash("18190241345470464", 16));
  }
}
