/*
 * Shows the calorie history page: a summary of one day's bracelet record plus week, month and year
 * views switched by three tabs. initData loads the user first, then today's record by a
 * "yyyy.MM.dd" date string, shows the summary and selects the week tab. Picking a calendar date
 * reloads that day's record and summary, then returns to the week view. braceletDto, selectedView
 * and shareFile carry state between these handlers, and onResume deletes the screenshot made for
 * sharing.
 */
package com.talviren.akt.histroy;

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
 * 消耗卡路里历史记录页面：分别显示周、月、年的消耗卡路里
 * <p/>
 */
public class CaloriesHistroyActivity extends HistroyBaseActivity {
    /**
     * Record for the shown day; null when the lookup finds none, and then the summary and the
     * share text fall back to zeros.
     */
    private BraceletDto braceletDto = null;

    private UserDto user;
    /**
     * Tab currently highlighted; null until the first onClickEvent, so that call has nothing to
     * deselect.
     */
    private View selectedView;
    /**
     * Screenshot from the last share, kept so onResume can delete it.
     */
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
        // A click on the tab already selected does nothing, so the same view is not reloaded.
        if (view.equals(selectedView)) return;

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        selectedView = view;
        selectedView.setSelected(true);
        switch (view.getId()) {
            case R.id.week_tv:
                loadWeek(0);
                break;
            case R.id.month_tv:
                loadMonth(0);
                break;
            case R.id.year_tv:
                loadYear(0);
                break;
        }
    }

    private void refreshSummary() {
        if (braceletDto != null) {
            showSummary(braceletDto.getAllCal(), braceletDto.getAllStep(), braceletDto.getAllDistance(), braceletDto.getRunTime());
        } else {
            showSummary(0, 0, 0, 0);
        }
    }


    @Event(R.id.main_share)
    private void shareEvent(View view) {
        shareFile = ScreenshotUtils.takeScreenshot(this);
        if (shareFile != null) {
            shareHelper.share(getResources().getString(R.string.share_cal_content, braceletDto == null ? "0" : braceletDto.getAllCal() + ""), shareFile.getAbsolutePath());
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
        // Loads the week view directly because onClickEvent returns early when the week tab is
        // already selected; when another tab was selected, onClickEvent moves the highlight and
        // loads the week again.
        loadWeek(0);
        onClickEvent(findViewById(R.id.week_tv));
    }


    @Override
    public void initData() {
        super.initData();
        user = loadUser();
        braceletDto = braceletDao.findBySimpleDate(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"), productType, user.getAccount());
        refreshSummary();

        dateTextView.setText(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"));
        loadWeek(0);
        onClickEvent(findViewById(R.id.week_tv));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ("P3".equals(productType)) {
            shareView.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
        }

        if (shareFile != null && shareFile.exists()) {
            shareFile.delete();
        }

        if (shareHelper != null) {
            shareHelper.reset();
        }
    }
}
