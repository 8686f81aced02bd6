package com.talviren.materialcalendarviewlib;

import java.util.Calendar;
import java.util.Date;

/**
 * One day of a {@link MaterialCalendarView}: year, month (0-11, as in Calendar) and day of month.
 */
public class CalendarDay {

    final int year;
    final int month;
    final int day;

    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * The day at 00:00 local time.
     */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
