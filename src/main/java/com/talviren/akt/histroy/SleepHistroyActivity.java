/*
 * Shows the sleep history page: a sleep summary of one day's bracelet record and week, month and
 * year views switched by three tabs, each loaded with the argument 4. initData loads the user,
 * then today's record by its "yyyy.MM.dd" date, colours the tab bar and tabs with red drawables
 * and selects the week tab. A chosen calendar date reloads that day and returns to the week view.
 * Sharing takes a screenshot and rates the night from the deep and light sleep values, and
 * onResume deletes that screenshot.
 */
package com.talviren.akt.histroy;

import android.util.Log;
import android.view.View;

import com.talviren.akt.util.DateFormatUtil;
import com.talviren.akt.util.ScreenshotUtils;
import com.talviren.akt.dto.UserDto;
import com.talviren.bluetoothlib.bean.BraceletDto;
import com.talviren.materialcalendarviewlib.CalendarDay;
import com.talviren.materialcalendarviewlib.MaterialCalendarView;
import com.alnevan.aktwear.R;

import java.io.File;
import java.util.Date;

import org.xutils.view.annotation.Event;

/***********************************************************
 * Description:
 * <p/>
 * 睡眠的历史记录页面：分别显示周、月、年的睡眠
 * <p/>
 */
public class SleepHistroyActivity extends HistroyBaseActivity {
    /**
     * Null when no record exists for the day; the summary and the share text then use zeros.
     */
    private BraceletDto braceletDto = null;
    private UserDto user;
    private View selectedView;
    private File shareFile = null;


    /**
     * 根据日期加载数据，并刷新摘要信息
     */
    private void loadByDate(Date date) {
        String dateStr = DateFormatUtil.formatDate(date, "yyyy.MM.dd");
        dateTextView.setText(dateStr);
        braceletDto = braceletDao.findBySimpleDate(dateStr, productType, user.getAccount());
        refreshSummary();
    }


    @Event({R.id.week_tv, R.id.month_tv, R.id.year_tv})
    private void onClickEvent(View view) {
        // Ignores a click on the tab already selected, so the same view is not loaded twice.
        if (view.equals(selectedView)) return;

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        selectedView = view;
        selectedView.setSelected(true);
        switch (view.getId()) {
            case R.id.week_tv:
                loadWeek(4);
                break;
            case R.id.month_tv:
                loadMonth(4);
                break;
            case R.id.year_tv:
                loadYear(4);
                break;
        }
    }


    private void refreshSummary() {
        Log.d(getClass().getCanonicalName(), "refreshInitSleep: braceletDto=" + braceletDto);
        if (braceletDto != null) {
            // The first value is the sum of deep and light sleep; the light value, the deep value
            // and the day sleep value follow.
            showSleepSummary(braceletDto.getDeepSleepTime()+braceletDto.getShaSleepTime(), braceletDto.getShaSleepTime(), braceletDto.getDeepSleepTime(), braceletDto.getDaySleepTime());
        } else {
            showSleepSummary(0, 0, 0, 0);
        }
    }


    @Event(R.id.main_share)
    private void shareEvent(View view) {
        shareFile = ScreenshotUtils.takeScreenshot(this);
        if (shareFile != null) {
            // Both stay 0 without a record, which rates as bad, since 0 is at most 5.
            float hour = 0f;
            float deep = 0f;
            if (braceletDto != null) {
                // Deep and light values are each divided by 60 and then summed, e.g. 150 and 300
                // give deep 2.5 and hour 7.5.
                deep = braceletDto.getDeepSleepTime() / 60f;
                float light = braceletDto.getShaSleepTime() / 60f;
                hour = deep + light;
            }
            String level = "";
            // A total of 9 or more, or 5 or less, is bad; with hour 7.5 and deep 2.5 the next test
            // passes (deep from 2 to 2.5, total above 7), giving good; anything else, such as 8
            // with deep 1, is middle.
            if (hour >= 9 || hour <= 5) {
                level = getResources().getString(R.string.main_sleep_bad);
            } else if (deep >= 2f && deep <= 2.5 && hour > 7f && deep < 9) {
                level = getResources().getString(R.string.main_sleep_goods);
            } else {
                level = getResources().getString(R.string.main_sleep_middle);
            }

            // hour is joined into the text by string concatenation, so 7.5 is shared as "7.5".
            shareHelper.share(getResources().getString(R.string.share_sleep_content, hour + "", level), shareFile.getAbsolutePath());
        }
    }


    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        super.onMonthChanged(widget, date);
        dateTextView.setText(DateFormatUtil.formatDate(date.getDate(), "yyyy.MM.dd"));
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        super.onDateSelected(widget, date, selected);
        dateSelector.setSelectedDate(date.getDate());
        widget.showSelectedDate();
        loadByDate(date.getDate());
        dateDialog.dismiss();
        // Needed because onClickEvent returns at once when the week tab is already selected.
        loadWeek(4);
        onClickEvent(findViewById(R.id.week_tv));
    }

    @Override
    public void initData() {
        super.initData();
        user = loadUser();
        braceletDto = braceletDao.findBySimpleDate(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"), productType, user.getAccount());
        refreshSummary();

        // Red backgrounds and text colours are set on the tab bar and on each tab before the week
        // tab is selected below.
        tabLayout.setBackground(getResources().getDrawable(R.drawable.text_layout_red_shape));
        weekTab.setBackground(getResources().getDrawable(R.drawable.text_backgroud_red_select));
        weekTab.setTextColor(getResources().getColor(R.color.text_red_select));

        monthTab.setBackground(getResources().getDrawable(R.drawable.text_backgroud_red_select));
        monthTab.setTextColor(getResources().getColor(R.color.text_red_select));

        yearTab.setBackground(getResources().getDrawable(R.drawable.text_backgroud_red_select));
        yearTab.setTextColor(getResources().getColor(R.color.text_red_select));

        dateTextView.setText(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"));
        loadWeek(4);
        onClickEvent(findViewById(R.id.week_tv));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This onResume does not set the share view's visibility; it only deletes the last
        // screenshot and resets the share helper.
        if (shareFile != null && shareFile.exists()) {
            shareFile.delete();
        }

        if (shareHelper != null) {
            shareHelper.reset();
        }
    }
}
