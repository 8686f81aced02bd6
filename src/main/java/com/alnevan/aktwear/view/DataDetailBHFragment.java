/*
 * Shows one day's blood-oxygen or heart-rate entry: the latest reading and its time from MApp's
 * shared preferences, a start/stop button for a live check over BLE, and the entry's day chart.
 * The fragment registers itself as the BLE HrBo listener when its view is made. Readings then
 * reach onHeartRateChange, which refreshes the text and redraws the chart, and check-state changes
 * reach onCheckHBStateChange, which relabels the button. For a day other than today the reading,
 * its time and the button are hidden. On destroy it stops the check and unregisters only if it is
 * still the listener.
 */
package com.alnevan.aktwear.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.HRBO;
import com.alnevan.aktwear.ble.OnHrBoDataChangeListener;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.util.ChartFactory;
import com.alnevan.aktwear.util.DateUtil;

/**
 * 显示数据详细统计类碎片
 */
@SuppressLint("ValidFragment")
public class DataDetailBHFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnHrBoDataChangeListener {

    private TextView chartType;
    private LinearLayout chartContainer;
    private RadioGroup rgCalender;
    private RadioButton rbDay;
    private RadioButton rbWeek;
    private RadioButton rbMonth;
    private RadioButton rbYear;

    /**
     * Fixed at construction; getType lets the hosting activity re-register the right page as
     * listener.
     */
    private final DATA_TYPE type;
    private final MeaSureData currentData;
    private CombinedChart combineChart;
    private TextView tvData;
    private Button btUpdate;
    private TextView tvTime;
    private ImageView iv;
    private MApp mApp;

    /**
     * Also writes type into the passed entry, which changes that shared object itself.
     */
    public DataDetailBHFragment(DATA_TYPE type, MeaSureData currentData) {
        super();
        this.type = type;
        this.currentData = currentData;
        currentData.setDataType(type);
    }

    public static DataDetailBHFragment newInstance(DATA_TYPE type, MeaSureData currentData) {
        return new DataDetailBHFragment(type, currentData);
    }

    /**
     * Set in onCreateView and kept so that onCheckHBStateChange can refresh it.
     */
    View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mApp = (MApp) getActivity().getApplication();
        // The page whose view was made last receives the readings; the activity re-registers the
        // selected page of today in onPageSelected.
        mApp.getsBle().setHrBoListener(this);
        view = inflater.inflate(R.layout.data_detail_b_oxygen_fragment, container, false);

        initUpView(view);
        switch (type) {
            case BLOOD_OXYGEN:
                initChartView(view);
                iv.setImageResource(R.mipmap.ic_blood_oxygen);
                chartType.setText(getString(R.string.blood_oxygen));
                // Shows 0 when nothing is stored yet; latest_check_time likewise falls back to 0
                // before it is formatted.
                tvData.setText(mApp.sp.getInt("latest_check_bo", 0) + "%");
                tvTime.setText(getString(R.string.latest_update_time) + mApp.formatDateTime(mApp.sp.getLong("latest_check_time", 0)));
                break;
            case HEART_RATE:
                initChartView(view);
                iv.setImageResource(R.mipmap.ic_heart_rate);
                chartType.setText(getString(R.string.heart_rate));
                tvData.setText(mApp.sp.getInt("latest_check_hr", 0) + getString(R.string.unit_bmp));
                tvTime.setText(getString(R.string.latest_update_time) + mApp.formatDateTime(mApp.sp.getLong("latest_check_time", 0)));
                break;
            default:
                break;
        }
        // Only today's page offers a live reading. If a check is already running the button offers
        // to stop it; otherwise it keeps the layout's label.
        if (!DateUtil.isToday(currentData.getlDate())) {
            btUpdate.setVisibility(View.INVISIBLE);
            tvTime.setVisibility(View.INVISIBLE);
            tvData.setVisibility(View.INVISIBLE);
        }else{
            if(mApp.getsBle().isHrBoChecking()){
                btUpdate.setText(getString(R.string.stop_checking));
            }
        }
        // With the range group gone the chart stays on the DAY range, drawn here and again on
        // every reading.
        rgCalender.setVisibility(View.GONE);
        ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData, ChartFactory.CHART_TYPE.DAY);
        return view;
    }

    private void initUpView(View view) {
        tvData = (TextView) view.findViewById(R.id.tv_data);
        btUpdate = (Button) view.findViewById(R.id.update);
        tvTime = (TextView) view.findViewById(R.id.tv_update_time);
        iv = (ImageView) view.findViewById(R.id.imageView);
        // Toggles on the BLE check state, not on the button label; the label follows once
        // onCheckHBStateChange reports the new state.
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.getsBle().isHrBoChecking()) {
                    mApp.getsBle().stopCheckHeartRate();
                } else {
                    mApp.getsBle().startCheckHeartRate();
                }
            }
        });
    }

    private void initChartView(View view) {
        // The chart widgets sit under the chart_view container, so each is looked up inside it.
        chartType = (TextView) view.findViewById(R.id.chart_view).findViewById(R.id.chart_type);
        chartContainer = (LinearLayout) view.findViewById(R.id.chart_view).findViewById(R.id.ll_chart_container);
        rgCalender = (RadioGroup) view.findViewById(R.id.chart_view).findViewById(R.id.rg_calendar);
        combineChart = (CombinedChart) view.findViewById(R.id.chart_view).findViewById(R.id.chart);
        rbDay = (RadioButton) rgCalender.findViewById(R.id.rb_day);
        rbDay.setVisibility(View.INVISIBLE);
        rbWeek = (RadioButton) rgCalender.findViewById(R.id.rb_week);
        rbMonth = (RadioButton) rgCalender.findViewById(R.id.rb_month);
        rbYear = (RadioButton) rgCalender.findViewById(R.id.rb_year);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public DATA_TYPE getType() {
        return type;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each range button to the chart range drawn from currentData; other ids leave the
        // chart unchanged.
        switch (checkedId) {
            case R.id.rb_day:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData, ChartFactory.CHART_TYPE.DAY);
                break;
            case R.id.rb_week:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData, ChartFactory.CHART_TYPE.WEEK);
                break;
            case R.id.rb_month:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData, ChartFactory.CHART_TYPE.MONTH);
                break;
            case R.id.rb_year:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData, ChartFactory.CHART_TYPE.YEAR);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeartRateChange(HRBO hr) {
        // A reading can arrive after the page has left its activity; getActivity() is then null
        // and the update is dropped, since getString needs the attached context.
        if (getActivity() != null) {
            switch (type) {
                case BLOOD_OXYGEN:
                    // The time shown comes from the stored latest_check_time, not from the reading.
                    tvData.setText(hr.getBloodOxygen() + "%");
                    tvTime.setText(getString(R.string.latest_update_time) + mApp.formatDateTime(mApp.sp.getLong("latest_check_time", 0)));
                    break;
                case HEART_RATE:
                    tvData.setText(hr.getHeartRate() + getString(R.string.unit_bmp));
                    tvTime.setText(getString(R.string.latest_update_time) + mApp.formatDateTime(mApp.sp.getLong("latest_check_time", 0)));
                    break;
                default:
                    break;
            }
            // Redraws the day chart from currentData after each reading.
            ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData, ChartFactory.CHART_TYPE.DAY);
        }
    }

    @Override
    public void onCheckHBStateChange(final boolean isChecking) {
        if (getActivity() != null) {
            // new Handler() binds to the calling thread's looper, so the label change runs later
            // on that same thread, which must have a looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (isChecking) {
                        btUpdate.setText(getString(R.string.stop_checking));
                    } else {
                        btUpdate.setText(getString(R.string.check_now));
                    }
                    view.refreshDrawableState();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Leaving the page ends any running check and detaches the shared listener, unless a newer
        // page or the home tab has registered itself since; the check is then theirs.
        super.onDestroy();
        if (mApp.getsBle().getHrBoListener() == this) {
            mApp.getsBle().stopCheckHeartRate();
            mApp.getsBle().setHrBoListener(null);
        }
    }
}
