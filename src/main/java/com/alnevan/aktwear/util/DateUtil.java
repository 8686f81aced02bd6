package com.alnevan.aktwear.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers: day starts in local time as milliseconds, formatting and parsing, and the parts of
 * a date the screens and the watch need.
 */
public class DateUtil {

    /** Start of today (00:00:00.000 local time) in milliseconds. */
    public static long getToadyStartTime() {
        return getDayStartTime(System.currentTimeMillis());
    }

    private static long getDayStartTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static String getToday(String pattern) {
        return getSpecifyDateStr(System.currentTimeMillis(), pattern);
    }

    public static String getSpecifyDateStr(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static long getSpecifyDateMill(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
    }

    /** Age in whole years of someone born on a "yyyy-MM-dd" date. */
    public static int getAge(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(getSpecifyDateMill(birthday, "yyyy-MM-dd"));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Age reached this year by someone born in birthYear. */
    public static int getAge(int birthYear) {
        return Calendar.getInstance().get(Calendar.YEAR) - birthYear;
    }

    /** The watch's time: year as two bytes low first, then month, day, hour, minute, second. */
    public static byte[] getTodayBytes() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        return new byte[]{(byte) (year & 0xFF), (byte) ((year >> 8) & 0xFF), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND)};
    }

    /** The minute of the day counted from 1, so 00:00 is minute 1. */
    public static int getDayMinNun(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 1;
    }

    /** 1 for Sunday up to 7 for Saturday. */
    public static int getDayOfWeek(long time) {
        return field(time, Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfMonth(long time) {
        return field(time, Calendar.DAY_OF_MONTH);
    }

    /** 0 for January up to 11 for December. */
    public static int getMonthOfYear(long time) {
        return field(time, Calendar.MONTH);
    }

    public static int getYear(long time) {
        return field(time, Calendar.YEAR);
    }

    private static int field(long time, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(field);
    }

    /** Start of the month (month 0 is January; 12 is January of the next year). */
    public static long getMonthStartTime(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1, 0, 0, 0);
        return c.getTimeInMillis();
    }

    public static boolean isToday(long time) {
        return getDayStartTime(time) == getToadyStartTime();
    }

    /** Whether now is still before the given date (month counted from 1). */
    public static boolean isUsable(long now, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return now < c.getTimeInMillis();
    }
}
