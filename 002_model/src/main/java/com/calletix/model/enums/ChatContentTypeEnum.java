/*
 * Distinguishes text from picture content by code 0 or 1 and a label, and resolves codes or labels
 * back to constants through linear scans that return null when nothing matches.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum ChatContentTypeEnum {
    TEXT(0,"文本"),
    PICTURE(1,"图片")
    ;
    private final int value;
    private final String desc;

    public static ChatContentTypeEnum get(Integer value){
        if(null==value){
            return null;
        }
        // get(2), or any other code besides 0 and 1, falls through to orElse and returns null.
        return Arrays.stream(ChatContentTypeEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static ChatContentTypeEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(ChatContentTypeEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static Integer getValueByDesc(String desc){
        ChatContentTypeEnum getEnum=Arrays.stream(ChatContentTypeEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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

    /**
     * Codes are passed in by hand rather than taken from ordinal(), so reordering the constants
     * leaves each code unchanged.
     */
    ChatContentTypeEnum(int value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
