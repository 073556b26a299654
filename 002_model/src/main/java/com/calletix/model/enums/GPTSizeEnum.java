/*
 * Three image sizes, each pairing a lookup value, a description and a price, with static lookups
 * that scan every constant and return null when nothing matches.
 */
package com.calletix.model.enums;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum GPTSizeEnum {
    SIZE_256("256x256", "256x256", 28),
    SIZE_512("512x512", "512x512", 35),
    SIZE_1024("1024x1024", "1024x1024", 42);

    private final String value;
    private final String desc;
    private final long price;

    public static GPTSizeEnum get(String value) {
        if (null == value) {
            return null;
        }
        // The first constant whose value equals the argument wins, so "512x512" gives SIZE_512 and
        // "300x300" gives null.
        return Arrays.stream(values()).filter(e -> e.value.equals(value)).findFirst().orElse(null);
    }

    public static GPTSizeEnum getByDesc(String desc) {
        // Null, empty and whitespace-only descriptions return null before any scan.
        if (StringUtils.isBlank(desc)) {
            return null;
        }
        return Arrays.stream(values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static String getValueByDesc(String desc) {
        // There is no blank check here, but a null desc still returns null because equals(null) is
        // false for every constant.
        final GPTSizeEnum getEnum = Arrays.stream(values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
        if (null == getEnum) {
            return null;
        }
        return getEnum.getValue();
    }

    @Override
    public String toString() {
        // The string form comes from fastjson serialization of this constant, not from Enum's
        // default name.
        return JSONObject.toJSONString(this);
    }

    GPTSizeEnum(String value, String desc, long price) {
        this.value = value;
        this.desc = desc;
        this.price = price;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public long getPrice() {
        return price;
    }
}
