/*
 * Shows the distance history page: a distance summary of one day's bracelet record and week, month
 * and year views switched by three tabs, each loaded with the argument 3. initData loads the user,
 * then today's record keyed by a "yyyy.MM.dd" string, and selects the week tab. Choosing a
 * calendar date repeats the lookup for that day and goes back to the week view. The share button
 * sends a screenshot with the day's distance, and onResume deletes that screenshot and resets the
 * share helper.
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
 * 运动距离的历史记录页面：分别显示周、月、年的运动距离
 * <p/>
 */
public class DistanceHistroyActivity extends HistroyBaseActivity {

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
        // The same "yyyy.MM.dd" string is shown and used as the lookup key, so changing the format
        // changes which record is found.
        braceletDto = braceletDao.findBySimpleDate(dateStr, productType, user.getAccount());
        refreshSummary();
    }


    @Event({R.id.week_tv, R.id.month_tv, R.id.year_tv})
    private void onClickEvent(View view) {
        // Repeated clicks on the selected tab are ignored, so nothing reloads.
        if (view.equals(selectedView)) return;

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        selectedView = view;
        selectedView.setSelected(true);
        switch (view.getId()) {
            case R.id.week_tv:
                loadWeek(3);
                break;
            case R.id.month_tv:
                loadMonth(3);
                break;
            case R.id.year_tv:
                loadYear(3);
                break;
        }
    }


    private void refreshSummary() {
        if (braceletDto != null) {
            showDistanceSummary(braceletDto.getAllCal(), braceletDto.getAllStep(), braceletDto.getAllDistance(), braceletDto.getRunTime());
        } else {
            // With no record for the date, all four summary values are shown as zero.
            showDistanceSummary(0, 0, 0, 0);
        }
    }


    @Event(R.id.main_share)
    private void shareEvent(View view) {
        shareFile = ScreenshotUtils.takeScreenshot(this);
        if (shareFile != null) {
            // Distance is divided by 1000 before formatting, e.g. 2500 becomes 2.5 and is then
            // formatted by distanceFormat; without a record the text gets "0", and a failed
            // screenshot shares nothing.
            shareHelper.share(getResources().getString(R.string.share_distance_content, braceletDto == null ? "0" : (distanceFormat.format(braceletDto.getAllDistance() / 1000f))), shareFile.getAbsolutePath());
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
        Log.d(getClass().getCanonicalName(), "onDateSelected: date=" + date.getDate());
        dateSelector.setSelectedDate(date.getDate());
        widget.showSelectedDate();
        loadByDate(date.getDate());
        dateDialog.dismiss();
        Log.d(getClass().getCanonicalName(), "");
        loadWeek(3);
        // onClickEvent does nothing if the week tab is already selected, which is why loadWeek(3)
        // is called just before it.
        onClickEvent(findViewById(R.id.week_tv));
    }

    @Override
    public void initData() {
        super.initData();
        user = loadUser();
        braceletDto = braceletDao.findBySimpleDate(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"), productType, user.getAccount());
        refreshSummary();

        dateTextView.setText(DateFormatUtil.formatMillis(System.currentTimeMillis(), "yyyy.MM.dd"));
        loadWeek(3);
        onClickEvent(findViewById(R.id.week_tv));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When productType equals "P3" the share button is hidden; otherwise it is shown again, on
        // every resume.
        if ("P3".equals(productType)) {
            shareView.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
        }

        // Removes the screenshot from the last share, if it still exists, each time the page
        // resumes.
        if (shareFile != null && shareFile.exists()) {
            shareFile.delete();
        }

        if (shareHelper != null) {
            shareHelper.reset();
        }
    }
}
