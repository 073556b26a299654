/*
 * Picks a table index in the range zero to size minus one from the string's hash; floorMod keeps
 * negative hash codes in range, so floorMod(-7, 4) is 1 where -7 % 4 would be -3.
 */
package com.calletix.dal.sharding;

/**
 * 分表哈希
 */
public class HashAlgorithmUtil {

    public static long hash(String text, int size) {
        return Math.floorMod(text.hashCode(), size);
    }
}
