/*
 * Models a yes/no flag as 0 for NO and 1 for YES, each with a label, and converts either form back
 * to the constant. Any other input resolves to null rather than to a default.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 是否枚举
 */
public enum YesNoEnum {
    NO(0,"否"),
    YES(1,"是"),
    ;
    private final int value;
    private final String desc;

    public static YesNoEnum get(Integer value){
        if(null==value){
            return null;
        }
        // get(2) returns null, not NO or YES, so callers that treat the result as a boolean must
        // check for null first.
        return Arrays.stream(YesNoEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static YesNoEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(YesNoEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static Integer getValueByDesc(String desc){
        YesNoEnum getEnum=Arrays.stream(YesNoEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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

    YesNoEnum(int value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
