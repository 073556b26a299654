/*
 * Names the three chat message roles by a lowercase role string and a label, and resolves a role
 * string or label back to the constant. Lookups are exact String.equals scans that return null for
 * unmatched input.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum GPTRoleEnum {
    /**
     * role(system,assistant,user)
     * 一般会被gpt忽略:system
     * gpt的回答:assistant
     * 用户的问题:user
     */
    SYSTEM("system","一般会被gpt忽略"),
    ASSISTANT("assistant","gpt的回答"),
    USER("user","用户的问题"),
    ;
    private final String value;
    private final String desc;

    public static GPTRoleEnum get(String value){
        if(null==value){
            return null;
        }
        // get("User") returns null because matching is case-sensitive, so only the exact lowercase
        // strings resolve.
        return Arrays.stream(GPTRoleEnum.values()).filter(e -> e.value.equals(value)).findFirst().orElse(null);
    }

    public static GPTRoleEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(GPTRoleEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    /**
     * Returns the role string for a label, so the USER label yields "user". A null label gives
     * null, since equals(null) is false.
     */
    public static String getValueByDesc(String desc){
        GPTRoleEnum getEnum=Arrays.stream(GPTRoleEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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

    GPTRoleEnum(String value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
