package com.talviren.materialcalendarviewlib;

/**
 * Told when the user taps a day of a {@link MaterialCalendarView}.
 */
public interface OnDateSelectedListener {

    /**
     * @param widget   the calendar that was tapped
     * @param date     the day now selected
     * @param selected always true: a tap only ever selects
     */
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
