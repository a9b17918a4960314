package com.welratec.btrackdriver.extra.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtility {

    /**
     * Formats millis in the default time zone, with month and day names in the given locale.
     */
    public static String getFormatDate(String pattern, long millis, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }
}
