/*
 * Gives chat content a status code of 0, 1 or 2 with a label, and converts a code or an exact
 * label back to the constant. Every lookup returns null instead of throwing when nothing matches.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum ChatContentStatusEnum {
    INCOMPLETE(0,"未完成"),
    COMPLETED(1,"已完成"),
    EXCEPTION(2,"异常")
    ;
    private final int value;
    private final String desc;

    public static ChatContentStatusEnum get(Integer value){
        if(null==value){
            return null;
        }
        return Arrays.stream(ChatContentStatusEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static ChatContentStatusEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(ChatContentStatusEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static Integer getValueByDesc(String desc){
        // There is no blank check here. A null desc still yields null because equals(null) is
        // false, and a blank one matches nothing, so getValueByDesc("") returns null just as
        // getByDesc would.
        ChatContentStatusEnum getEnum=Arrays.stream(ChatContentStatusEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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

    ChatContentStatusEnum(int value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
