/*
 * Assigns user accounts a status code of 0, 1 or 2 with a label, and converts codes or labels back
 * to the constant. A null, blank or unmatched input returns null, so callers can't tell an unknown
 * code from a missing one.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 用户状态枚举
 */
public enum UserStatusEnum {
    NORMAL(0,"正常"),
    LOGOUT(1,"注销"),
    DISABLED(2,"禁用"),
    ;
    private final int value;
    private final String desc;

    public static UserStatusEnum get(Integer value){
        if(null==value){
            return null;
        }
        // The null check above is needed because comparing e.value with a null Integer would unbox
        // it and throw NullPointerException.
        return Arrays.stream(UserStatusEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static UserStatusEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(UserStatusEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static Integer getValueByDesc(String desc){
        UserStatusEnum getEnum=Arrays.stream(UserStatusEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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

    UserStatusEnum(int value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
