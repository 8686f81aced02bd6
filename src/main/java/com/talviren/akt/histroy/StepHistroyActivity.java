/*
 * Shows the step history page: a step summary of one day's bracelet record and week, month and
 * year views switched by three tabs, each loaded with the argument 2. initData loads the user,
 * then today's record keyed by a "yyyy.MM.dd" string, and selects the week tab. Choosing a
 * calendar date reloads that day's record and summary and returns to the week view. The share
 * button sends a screenshot with the day's step total, and onResume deletes that screenshot and
 * resets the share helper.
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
 * 运动步数的历史记录页面：分别显示周、月、年的运动步数
 * <p/>
 */
public class StepHistroyActivity extends HistroyBaseActivity {

    private BraceletDto braceletDto = null;
    private UserDto user;
    /**
     * Highlighted tab; null until the first onClickEvent, so that call deselects nothing.
     */
    private View selectedView;
    private File shareFile = null;


    /**
     * 根据日期加载数据，并刷新摘要信息
     */
    private void loadByDate(Date date) {
        String dateStr = DateFormatUtil.formatDate(date, "yyyy.MM.dd");
        dateTextView.setText(dateStr);
        // Looks up by date string, product type and account together; null when there is no match.
        braceletDto = braceletDao.findBySimpleDate(dateStr, productType, user.getAccount());
        refreshSummary();
    }


    @Event({R.id.week_tv, R.id.month_tv, R.id.year_tv})
    private void onClickEvent(View view) {
        // A click on the selected tab is ignored, so the view is not reloaded.
        if (view.equals(selectedView)) return;

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        selectedView = view;
        selectedView.setSelected(true);
        switch (view.getId()) {
            case R.id.week_tv:
                loadWeek(2);
                break;
            case R.id.month_tv:
                loadMonth(2);
                break;
            case R.id.year_tv:
                loadYear(2);
                break;
        }
    }


    private void refreshSummary() {
        if (braceletDto != null) {
            showStepSummary(braceletDto.getAllCal(), braceletDto.getAllStep(), braceletDto.getAllDistance(), braceletDto.getRunTime());
        } else {
            showStepSummary(0, 0, 0, 0);
        }
    }


    @Event(R.id.main_share)
    private void shareEvent(View view) {
        shareFile = ScreenshotUtils.takeScreenshot(this);
        if (shareFile != null) {
            // Shares the day's total steps as text, or "0" without a record; nothing is shared if
            // the screenshot could not be made.
            shareHelper.share(getResources().getString(R.string.share_step_content, braceletDto == null ? "0" : braceletDto.getAllStep() + ""), shareFile.getAbsolutePath());
        }
    }


    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        super.onMonthChanged(widget, date);
        Log.d(getClass().getCanonicalName(), "onMonthChanged22: date=" + date.getDate());
        // Only the date label changes here; the record and summary stay those of the last selected
        // day.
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
        // Needed because onClickEvent returns early when the week tab is already selected.
        loadWeek(2);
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

        dateTextView.setText(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"));
        loadWeek(2);
        onClickEvent(findViewById(R.id.week_tv));
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Hides the share button when productType equals "P3" and shows it otherwise, on every
        // resume.
        if ("P3".equals(productType)) {
            shareView.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
        }

        // Deletes the screenshot from the last share, if it still exists.
        if (shareFile != null && shareFile.exists()) {
            shareFile.delete();
        }

        if (shareHelper != null) {
            shareHelper.reset();
        }
    }
}
