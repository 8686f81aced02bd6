/*
 * Shows one day of stored heart-rate readings as a line chart and a gauge, using the calendar,
 * dao, percentView, lineChart and share helper inherited from BaseDetectionActivity. initPage
 * registers a broadcast receiver, sets the gauge type, computes the day's millisecond range and
 * loads that day's dao records. Choosing a calendar date recomputes the range and reloads. While
 * detecting, live broadcasts drive the gauge, otherwise the first stored record does. A share
 * sends a screenshot with the latest reading, and the file is removed on resume.
 */
package com.talviren.akt.detection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;

import com.talviren.akt.util.DateFormatUtil;
import com.talviren.akt.util.ScreenshotUtils;
import com.talviren.akt.dto.LineData;
import com.talviren.akt.view.ShowPercentView;
import com.talviren.bluetoothlib.bean.HeartRateBloodDto;
import com.talviren.materialcalendarviewlib.CalendarDay;
import com.talviren.materialcalendarviewlib.MaterialCalendarView;
import com.alnevan.aktwear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.Event;

/**
 * 心率
 */
public class HeartRateActivity extends BaseDetectionActivity {

    /**
     * Chart points rebuilt on every load.
     */
    private List<LineData> dataList = new ArrayList<>();
    /**
     * Set only by loadData; true after onDetecting, so the receiver writes to the gauge only
     * during detection.
     */
    private boolean isDetecting = false;
    //心率对比的start
    private long startMillis;
    //心率对比的endMills
    private long endMillis;

    /**
     * Held so onResume can delete the screenshot once sharing returns.
     */
    private File shareFile = null;

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.akt.DATA_HEART_RATE_BLOOD_OXY".equals(intent.getAction()) && isDetecting) {
                // Absent extras read as 0.
                int heartRate = intent.getIntExtra("com.talviren.akt.DATA_HEART_RATE", 0);
                percentView.setHeartRate(heartRate);
            }
        }
    };

    @Override
    public void initPage() {
        super.initPage();
        // Paired with the unregister call in onDestroy.
        registerDataReceiver();
        percentView.setType(ShowPercentView.FunctionType.HEART_RATE);
        percentView.setDescribe(getResources().getString(R.string.detection_heart_rate));
        // The range has to exist before loadData queries the dao.
        computeDayRange();
        loadData(false);
    }

    @Override
    public void onDetecting() {
        this.loadData(true);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget,
                               CalendarDay date,
                               boolean selected) {
        super.onDateSelected(widget, date, selected);
        // Copies the picked date into the shared calendar, then rebuilds the range and reloads
        // with detection off.
        calendar.setTimeInMillis(date.getDate().getTime());
        computeDayRange();
        this.loadData(false);
    }

    @Override
    public void onDataRefresh() {
        this.loadData(false);
    }

    private void loadData(boolean isDetect) {
        isDetecting = isDetect;
        dataList.clear();
        // Records for the current range; with none, the gauge is zeroed unless detecting, and the
        // chart gets null.
        List<HeartRateBloodDto> list = this.dao.findBySelectDayDate(startMillis, endMillis);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                HeartRateBloodDto dto = list.get(i);
                // HH:mm serves as the x-axis label.
                String time = DateFormatUtil.format(dto.getDate(), "HH:mm");
                LineData lineData = new LineData();
                lineData.setDate(time);
                lineData.setData(dto.getHeartRate());
                dataList.add(lineData);
                if (!isDetect && i == 0) {
                    // The record at index 0 of the dao result fills the gauge: the rate is scaled
                    // against 220 and halved, e.g. 110 gives 11000 / 220 = 50, then 25.
                    percentView.setPercent(dto.getHeartRate() * 100 / 220 / 2);
                    percentView.setHeartRate(dto.getHeartRate());
                    updateTimeText.setText(getResources().getString(R.string.detection_update_time, DateFormatUtil.format(dto.getDate(), "yyyy.MM.dd HH:mm")));
                }
            }
        } else {
            if (!isDetect) {
                percentView.setPercent(0);
                percentView.setHeartRate(0);
            }
        }
        Log.d(getClass().getCanonicalName(), "initData: dataList=" + dataList + ",list=" + list + ",isDetect=" + isDetect);
        refreshChart();
    }

    private void computeDayRange() {
        // Puts the calendar at 00:00:00.001 of its day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);//让某个time down
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        startMillis = calendar.getTimeInMillis();
        // Setting hour 24 rolls over to the next day's start, so the range spans one day and the
        // calendar stays on the following day.
        calendar.set(Calendar.HOUR_OF_DAY, 24);//让某个time up
        endMillis = calendar.getTimeInMillis();
    }

    private void refreshChart() {
        // In-place reversal, so chart order is the reverse of the dao order.
        Collections.reverse(dataList); // 反转数据
        lineChart.setDataList(dataList.size() <= 0 ? null : dataList);
        // The axis ceiling for heart rate is 200.
        lineChart.setMaxValue(200);
        lineChart.setUnitText("");
        lineChart.setLineColor(0xFF0091D7);
        lineChart.setTextColorNormalX(0xFF666666);
        lineChart.setTextColorSeletorX(0xFF0091D7);

    }

    @Event(R.id.share_img)
    private void shareEvent(View view) {
        shareFile = ScreenshotUtils.takeScreenshot(this);
        // Sharing is skipped when no screenshot file comes back.
        if (shareFile != null) {
            // The value comes from the record nearest the current time, not the selected day, with
            // "0" when none exists.
            HeartRateBloodDto dto = this.dao.findByRecentDate(System.currentTimeMillis());
            shareHelper.share(getResources().getString(R.string.share_heart_rate_content, dto == null ? "0" : dto.getHeartRate() + ""), shareFile.getAbsolutePath());

        }
    }

    /***
     * 注册数据接收刷新广播
     */
    private void registerDataReceiver() {
//        注册数据接收监听
        IntentFilter filter = new IntentFilter();
        // The same action BloodOxyActivity registers; this receiver reads the heart-rate extra.
        filter.addAction("com.talviren.akt.DATA_HEART_RATE_BLOOD_OXY");
        registerReceiver(dataReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removes the screenshot left by a previous share and resets the share helper.
        if (shareFile != null && shareFile.exists()) {
            shareFile.delete();
        }
        if (shareHelper != null) {
            shareHelper.reset();
        }
    }
}
