/*
 * Maps a model identifier string to a versioned identifier held in desc, and back. get matches on
 * the value, getByDesc and getValueByDesc match on the desc, and each returns null when nothing
 * matches.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum GPTModelEnum {
    GPT_3_5("gpt-3.5-turbo","gpt-3.5-turbo-0301"),
    ;
    private final String value;
    private final String desc;

    public static GPTModelEnum get(String value){
        if(null==value){
            return null;
        }
        // Unlike the integer enums, matching here uses String.equals. The check above guards only
        // against null, so an empty string simply finds no constant.
        return Arrays.stream(GPTModelEnum.values()).filter(e -> e.value.equals(value)).findFirst().orElse(null);
    }

    public static GPTModelEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(GPTModelEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static String getValueByDesc(String desc){
        GPTModelEnum getEnum=Arrays.stream(GPTModelEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
        if(null==getEnum){
            return null;
        }
        return getEnum.getValue();
    }

    public String getValue() {
        return value;
    }
    public String getDesc() {
        return desc;
    }

    GPTModelEnum(String value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
