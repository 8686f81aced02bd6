package com.talviren.akt.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 * Patterns are SimpleDateFormat patterns. Digits are always Latin (Locale.US), because some of
 * these strings ("yyyy.MM.dd") are the simpleDate keys of the bracelet table.
 */
public class DateFormatUtil {

    /**
     * Formats a timestamp in milliseconds, e.g. format(t, "yyyy.MM.dd") gives "2017.03.08".
     */
    public static String format(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * The same as format.
     */
    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Minutes as hours and minutes, e.g. 450 gives "7h30min".
     */
    public static String formatDuration(int minutes) {
        return String.format(Locale.US, "%dh%02dmin", minutes / 60, minutes % 60);
    }
}
