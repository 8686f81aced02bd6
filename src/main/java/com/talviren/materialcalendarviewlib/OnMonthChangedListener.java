package com.talviren.materialcalendarviewlib;

/**
 * Told when the user pages a {@link MaterialCalendarView} to another month.
 */
public interface OnMonthChangedListener {

    /**
     * @param widget the calendar that was paged
     * @param date   the first day of the month now shown
     */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
