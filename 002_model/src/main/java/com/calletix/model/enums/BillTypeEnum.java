/*
 * Maps each bill type to a fixed integer code and a display label, and resolves either back to its
 * constant. Lookups scan values() in declaration order and return the first match, or null when
 * the input is null, blank or unknown, so callers must handle a null result rather than an
 * exception.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 账单类型枚举
 */
public enum BillTypeEnum {
    GIFT(0,"赠送"),
    RECHARGE(1,"充值"),
    CONSUMPTION(2,"消费"),
    ;
    private final int value;
    private final String desc;

    public static BillTypeEnum get(Integer value){
        if(null==value){
            return null;
        }
        // The comparison unboxes the Integer, so get(1) matches RECHARGE by numeric value rather
        // than by object identity.
        return Arrays.stream(BillTypeEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static BillTypeEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(BillTypeEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static Integer getValueByDesc(String desc){
        BillTypeEnum getEnum=Arrays.stream(BillTypeEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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

    BillTypeEnum(int value, String desc){
        this.value=value;
        this.desc=desc;
    }
}
