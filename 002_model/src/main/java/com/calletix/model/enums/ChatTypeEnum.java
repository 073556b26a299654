/*
 * Separates chat requests from drawing requests by code 0 or 1 and a label, and converts a code or
 * an exact label back to the constant, yielding null when nothing matches.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum ChatTypeEnum {
    CHAT(0,"聊天"),
    DRAW(1,"绘画")
    ;
    private final int value;
    private final String desc;

    public static ChatTypeEnum get(Integer value){
        if(null==value){
            return null;
        }
        return Arrays.stream(ChatTypeEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static ChatTypeEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        // Labels must match exactly, because equals is whitespace-sensitive, so a label with
        // surrounding spaces returns null.
        return Arrays.stream(ChatTypeEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    /**
     * Returns the boxed code or null, so unboxing the result into an int throws on an unknown
     * label.
     */
    public static Integer getValueByDesc(String desc){
        ChatTypeEnum getEnum=Arrays.stream(ChatTypeEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
        if(null==getEnum){
            return null;
        }
        return getEnum.getValue();
    }

    public int getValue() {
        return value;
    }
    public String getDesc() {
        return desc;
    }

    ChatTypeEnum(int value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
