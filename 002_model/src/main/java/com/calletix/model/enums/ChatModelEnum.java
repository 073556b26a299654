/*
 * Lists chat modes, each with a code, a label naming its per-use charge, and a price. Only lookup
 * by code is provided, and it returns null for a null or unknown code.
 */
package com.calletix.model.enums;

import java.util.Arrays;

public enum ChatModelEnum {
    NORMAL(0,"普通（免费）",0),
    RELATION(1,"前文关联（0.03元/次）",3),
    CHILDREN(2,"儿童（0.03元/次）",3),
    COUNSELING(3,"心理咨询（0.04元/次）",4),
    PRIVATE(4,"私董会（0.09元/次）",9),
    ;
    private final int value;
    private final String desc;
    /**
     * Equals the charge written in the label times 100, so 0.03 per use gives 3 and the free mode
     * gives 0.
     */
    private final long price;

    public static ChatModelEnum get(Integer value){
        if(null==value){
            return null;
        }
        return Arrays.stream(ChatModelEnum.values()).filter(e -> e.value == value).findFirst().orElse(null);
    }

    public int getValue() {
        return value;
    }
    public String getDesc() {
        return desc;
    }
    public long getPrice() {
        return price;
    }

    ChatModelEnum(int value, String desc,long price){
        this.value=value;
        this.desc=desc;
        this.price=price;
    }
}
