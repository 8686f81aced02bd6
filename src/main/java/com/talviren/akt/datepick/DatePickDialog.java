package com.talviren.akt.datepick;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alnevan.aktwear.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择对话框
 * Three PickerView wheels, year, month and day, limited to the range given to the constructor.
 * OK reports the date as "yyyy-MM-dd" (e.g. "1990-05-03") and closes the dialog. It opens on the
 * last day of the range until setSelectedDate moves it.
 */
public class DatePickDialog extends Dialog {

    public interface DateSelectListener {
        void onDateSelected(String date);
    }

    private DateSelectListener listener;
    private Calendar startDate;
    private Calendar endDate;

    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;

    /**
     * The shown date; month counts from 1.
     */
    private int year;
    private int month;
    private int day;

    /**
     * start and end are "yyyy-M-d" dates; zero-padded ones ("1950-01-01") are read too. A date
     * that cannot be read counts as today.
     */
    public DatePickDialog(Context context, DateSelectListener listener, String start, String end) {
        super(context);
        this.listener = listener;
        startDate = parse(start);
        endDate = parse(end);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.akt_dialog_date_pick);
        yearPicker = (PickerView) findViewById(R.id.akt_date_year_pv);
        monthPicker = (PickerView) findViewById(R.id.akt_date_month_pv);
        dayPicker = (PickerView) findViewById(R.id.akt_date_day_pv);
        yearPicker.setIsLoop(false);
        monthPicker.setIsLoop(false);
        dayPicker.setIsLoop(false);

        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                select(Integer.parseInt(text), month, day);
            }
        });
        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                select(year, Integer.parseInt(text), day);
            }
        });
        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onItemSelected(String text) {
                day = Integer.parseInt(text);
            }
        });
        findViewById(R.id.akt_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.akt_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatePickDialog.this.listener != null) {
                    DatePickDialog.this.listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
                }
                dismiss();
            }
        });

        select(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH) + 1, endDate.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    @Override
    public void show() {
        super.show();
        // 85% of the screen width.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        getWindow().setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lets the wheels be dragged (true) or holds them still (false).
     */
    public void setScrollable(boolean scrollable) {
        yearPicker.setCanScroll(scrollable);
        monthPicker.setCanScroll(scrollable);
        dayPicker.setCanScroll(scrollable);
    }

    /**
     * Moves the wheels to year y, month m (1-12) and day d, given as numbers in text ("1990",
     * "5" or "05"). A date outside the range is moved to its nearest end.
     */
    public void setSelectedDate(String y, String m, String d) {
        select(Integer.parseInt(y.trim()), Integer.parseInt(m.trim()), Integer.parseInt(d.trim()));
    }

    /**
     * Clamps the date into the range and refills the three wheels: the first and last year of
     * the range offer only their months inside it, and so on for the days.
     */
    private void select(int y, int m, int d) {
        int startYear = startDate.get(Calendar.YEAR);
        int startMonth = startDate.get(Calendar.MONTH) + 1;
        int startDay = startDate.get(Calendar.DAY_OF_MONTH);
        int endYear = endDate.get(Calendar.YEAR);
        int endMonth = endDate.get(Calendar.MONTH) + 1;
        int endDay = endDate.get(Calendar.DAY_OF_MONTH);

        year = clamp(y, startYear, endYear);
        int firstMonth = year == startYear ? startMonth : 1;
        int lastMonth = year == endYear ? endMonth : 12;
        month = clamp(m, firstMonth, lastMonth);

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int firstDay = (year == startYear && month == startMonth) ? startDay : 1;
        int lastDay = (year == endYear && month == endMonth) ? endDay : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        day = clamp(d, firstDay, lastDay);

        fill(yearPicker, startYear, endYear, year, "%04d");
        fill(monthPicker, firstMonth, lastMonth, month, "%02d");
        fill(dayPicker, firstDay, lastDay, day, "%02d");
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static void fill(PickerView picker, int first, int last, int selected, String format) {
        List<String> items = new ArrayList<>();
        for (int i = first; i <= last; i++) {
            items.add(String.format(Locale.US, format, i));
        }
        picker.setData(items);
        picker.setSelected(selected - first);
    }
}
