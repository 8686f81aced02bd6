/*
 * Shows the run-time history page: a summary of one day's bracelet record and week, month and year
 * views switched by three tabs, each loaded with the argument 1. initData loads the user, then
 * today's record keyed by a "yyyy.MM.dd" string, colours the tab bar and tabs with red drawables
 * and selects the week tab. Choosing a calendar date reloads that day's record and summary and
 * returns to the week view. The share button sends a screenshot with the day's run time, and
 * onResume deletes that screenshot and resets the share helper.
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
 * 运动时长的历史记录页面：分别显示周、月、年的运动时长
 * <p/>
 */
public class TimeHistroyActivity extends HistroyBaseActivity {

    /**
     * Record for the shown day; null when none is found, and then the summary shows zeros and the
     * share text "0".
     */
    private BraceletDto braceletDto = null;
    private UserDto user;
    /**
     * Highlighted tab; null until the first onClickEvent.
     */
    private View selectedView;
    private File shareFile = null;


    /**
     * 根据日期加载数据，并刷新摘要信息
     */
    private void loadByDate(Date date) {
        String dateStr = DateFormatUtil.formatDate(date, "yyyy.MM.dd");
        dateTextView.setText(dateStr);
        // user must already be set by initData, since its account is part of the lookup.
        braceletDto = braceletDao.findBySimpleDate(dateStr, productType, user.getAccount());
        refreshSummary();
    }


    @Event({R.id.week_tv, R.id.month_tv, R.id.year_tv})
    private void onClickEvent(View view) {
        // Repeated clicks on the selected tab do nothing, so the view is not reloaded.
        if (view.equals(selectedView)) return;

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        selectedView = view;
        selectedView.setSelected(true);
        switch (view.getId()) {
            case R.id.week_tv:
                loadWeek(1);
                break;
            case R.id.month_tv:
                loadMonth(1);
                break;
            case R.id.year_tv:
                loadYear(1);
                break;
        }
    }


    private void refreshSummary() {
        if (braceletDto != null) {
            showRunTimeSummary(braceletDto.getAllCal(), braceletDto.getAllStep(), braceletDto.getAllDistance(), braceletDto.getRunTime());
        } else {
            // With no record, all four summary values are shown as zero.
            showRunTimeSummary(0, 0, 0, 0);
        }
    }


    @Event(R.id.main_share)
    private void shareEvent(View view) {
        shareFile = ScreenshotUtils.takeScreenshot(this);
        if (shareFile != null) {
            // Shares the day's run-time value as text; a failed screenshot shares nothing.
            shareHelper.share(getResources().getString(R.string.share_time_content, braceletDto == null ? "0" : braceletDto.getRunTime() + ""), shareFile.getAbsolutePath());
        }
    }


    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        super.onMonthChanged(widget, date);
        Log.d(getClass().getCanonicalName(), "onMonthChanged22: date=" + date.getDate());
        // Only the date label follows the month change; the record and summary stay those of the
        // last selected day.
        dateTextView.setText(DateFormatUtil.formatDate(date.getDate(), "yyyy.MM.dd"));
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        super.onDateSelected(widget, date, selected);
        Log.d(getClass().getCanonicalName(), "onDateSelected: date=" + date.getDate());
        dateSelector.setSelectedDate(date.getDate());
        widget.showSelectedDate();
        loadByDate(date.getDate());
        dateDialog.dismiss();
        // onClickEvent returns early when the week tab is already selected, so the week view is
        // loaded here first.
        loadWeek(1);
        onClickEvent(findViewById(R.id.week_tv));
    }

    @Override
    public void initData() {
        super.initData();
        // loadUser must run before the lookup, because both this query and loadByDate read the
        // account from user.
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
        loadWeek(1);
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
