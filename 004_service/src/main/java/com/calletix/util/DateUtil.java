package com.calletix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static Date now() {
        return new Date();
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
