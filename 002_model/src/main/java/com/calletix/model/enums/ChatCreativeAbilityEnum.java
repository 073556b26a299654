/*
 * Offers five named creativity levels, each with a code from 0 to 4, a label and an integer
 * temperature, and resolves a code or label to its level. Lookups scan in declaration order and
 * return null on a null, blank or unmatched input.
 */
package com.calletix.model.enums;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public enum ChatCreativeAbilityEnum {
    TEMPERATURE_0_1(0,"墨守成规",1),
    TEMPERATURE_0_5(1,"蓝图初现",5),
    TEMPERATURE_1_0(2,"匠心独运",10),
    TEMPERATURE_1_5(3,"不拘一格",15),
    TEMPERATURE_2_0(4,"奇思妙想",20)
    ;
    private final int value;
    private final String desc;
    /**
     * Held as ten times the decimal in the constant name, so TEMPERATURE_1_5 holds 15, and a
     * caller needing 1.5 divides by 10.
     */
    private final int temperature;

    public static ChatCreativeAbilityEnum get(Integer value){
        if(null==value){
            return null;
        }
        // The code and the temperature differ: get(3) returns TEMPERATURE_1_5, whose temperature
        // is 15, not 3.
        return Arrays.stream(ChatCreativeAbilityEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public static ChatCreativeAbilityEnum getByDesc(String desc){
        if(StringUtils.isBlank(desc)){
            return null;
        }
        return Arrays.stream(ChatCreativeAbilityEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
    }

    public static Integer getValueByDesc(String desc){
        ChatCreativeAbilityEnum getEnum=Arrays.stream(ChatCreativeAbilityEnum.values()).filter(e -> e.desc.equals(desc)).findFirst().orElse(null);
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
    public int getTemperature() {
        return temperature;
    }


    ChatCreativeAbilityEnum(int value, String desc,int temperature){
        this.value=value;
        this.desc=desc;
        this.temperature=temperature;
    }
}
