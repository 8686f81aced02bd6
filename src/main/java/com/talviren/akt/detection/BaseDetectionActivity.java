package com.talviren.akt.detection;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.util.DateFormatUtil;
import com.talviren.akt.util.ShareHelper;
import com.talviren.akt.view.ChartView;
import com.talviren.akt.view.ShowPercentView;
import com.talviren.bluetoothlib.bean.HeartRateBloodDao;
import com.talviren.bluetoothlib.manager.BandManager;
import com.talviren.materialcalendarviewlib.CalendarDay;
import com.talviren.materialcalendarviewlib.MaterialCalendarView;
import com.talviren.materialcalendarviewlib.OnDateSelectedListener;
import com.alnevan.aktwear.R;

import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 检测页面的基类（心率、血氧）：仪表盘、更新时间、当天的折线图、日历选择某一天、分享
 * <p/>
 * The measure button starts a measurement of DETECT_MILLIS on the band (BandManager, which
 * broadcasts and stores the readings): the gauge pulses and onDetecting is called, so the
 * subclass shows the live readings the band broadcasts. At the end the band's measurement and the
 * gauge stop and onDataRefresh reloads the stored readings. Share (share_img) is the subclasses' own.
 */
@ContentView(R.layout.akt_activity_detection)
public abstract class BaseDetectionActivity extends BaseActivity implements OnDateSelectedListener {

    private static final long DETECT_MILLIS = 30 * 1000;

    @ViewInject(R.id.akt_detection_percent_view)
    protected ShowPercentView percentView;
    @ViewInject(R.id.akt_detection_update_time_tv)
    protected TextView updateTimeText;
    @ViewInject(R.id.akt_detection_chart_view)
    protected ChartView lineChart;
    @ViewInject(R.id.akt_detection_date_tv)
    private TextView dateText;
    @ViewInject(R.id.akt_detection_measure_tv)
    private TextView measureText;

    /**
     * The chosen day; the subclasses set it from onDateSelected.
     */
    protected Calendar calendar;
    protected HeartRateBloodDao dao;
    protected ShareHelper shareHelper;

    private MaterialCalendarView dateSelector;
    private Dialog dateDialog;
    /**
     * The day shown in the date header, kept apart from calendar, which the subclasses move.
     */
    private Date shownDay = new Date();
    private boolean detecting = false;
    private Handler handler = new Handler();
    private Runnable detectEnd = new Runnable() {
        @Override
        public void run() {
            stopDetecting();
            onDataRefresh();
        }
    };

    /**
     * A measurement has started; live readings should show until onDataRefresh.
     */
    public abstract void onDetecting();

    /**
     * Reload the stored readings of the chosen day.
     */
    public abstract void onDataRefresh();

    @Override
    public void initView() {
        super.initView();
        initPage();
    }

    /**
     * Sets up the fields; the subclasses call it first, then load their data.
     */
    public void initPage() {
        calendar = Calendar.getInstance();
        dao = new HeartRateBloodDao(this);
        shareHelper = new ShareHelper(this);
        dateText.setText(DateFormatUtil.formatDate(shownDay, "yyyy.MM.dd"));

        dateSelector = new MaterialCalendarView(this);
        dateSelector.setOnDateSelectedListener(this);
        dateDialog = new Dialog(this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(dateSelector);
    }

    /**
     * Ends any measurement, shows the picked day in the header and clears the update time; the
     * subclasses then load the day and set the time again if it has readings.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        stopDetecting();
        updateTimeText.setText("");
        shownDay = date.getDate();
        dateText.setText(DateFormatUtil.formatDate(shownDay, "yyyy.MM.dd"));
        dateDialog.dismiss();
    }

    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    @Event(R.id.akt_detection_date_tv)
    private void onDateEvent(View view) {
        dateSelector.setSelectedDate(shownDay);
        dateSelector.showSelectedDate();
        dateDialog.show();
    }

    @Event(R.id.akt_detection_measure_tv)
    private void onMeasureEvent(View view) {
        if (detecting) {
            return;
        }
        detecting = true;
        measureText.setText(R.string.akt_detection_measuring);
        percentView.startPulse();
        BandManager.getInstance(this).startCheckHeartRate();
        handler.postDelayed(detectEnd, DETECT_MILLIS);
        onDetecting();
    }

    private void stopDetecting() {
        if (detecting) {
            BandManager.getInstance(this).stopCheckHeartRate();
        }
        detecting = false;
        handler.removeCallbacks(detectEnd);
        percentView.stopPulse();
        measureText.setText(R.string.akt_detection_measure);
    }

    @Override
    protected void onDestroy() {
        stopDetecting();
        super.onDestroy();
    }
}
