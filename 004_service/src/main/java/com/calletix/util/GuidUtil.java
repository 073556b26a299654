package com.calletix.util;

import java.util.UUID;

public class GuidUtil {

    /**
     * 不含"-"的32位UUID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
