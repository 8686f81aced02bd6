/*
 * Shows a measurement entry as a combined chart whose range (day, week, month or year) follows the
 * checked radio button. onCreateView finds the chart widgets inside the chart_view container of
 * the blood-oxygen layout, attaches itself as the group's listener and checks week, which draws
 * the first chart through onCheckedChanged. Every redraw goes through ChartFactory with the entry
 * given at construction.
 */
package com.alnevan.aktwear.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.util.ChartFactory;

/**
 * 显示数据详细统计类碎片
 */
@SuppressLint("ValidFragment")
public class DataDetailBOFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private TextView chartType;
    private LinearLayout chartContainer;
    private RadioGroup rgCalender;
    private RadioButton rbDay;
    private RadioButton rbWeek;
    private RadioButton rbMonth;
    private RadioButton rbYear;

    private final DATA_TYPE type;
    private final MeaSureData currentData;
    private CombinedChart combineChart;

    /**
     * Takes its arguments directly rather than from a Bundle and, unlike the BH page, does not
     * write type into the entry.
     */
    public DataDetailBOFragment(DATA_TYPE type, MeaSureData currentData) {
        super();
        this.type = type;
        this.currentData = currentData;
    }

    public static DataDetailBOFragment newInstance(DATA_TYPE type, MeaSureData currentData) {
        return new DataDetailBOFragment(type, currentData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_detail_b_oxygen_fragment, container, false);
        chartType = (TextView) view.findViewById(R.id.chart_view).findViewById(R.id.chart_type);
        chartContainer = (LinearLayout) view.findViewById(R.id.chart_view).findViewById(R.id.ll_chart_container);
        rgCalender = (RadioGroup) view.findViewById(R.id.chart_view).findViewById(R.id.rg_calendar);
        combineChart = (CombinedChart) view.findViewById(R.id.chart_view).findViewById(R.id.chart);
        rbDay = (RadioButton) rgCalender.findViewById(R.id.rb_day);
        rbWeek = (RadioButton) rgCalender.findViewById(R.id.rb_week);
        rbMonth = (RadioButton) rgCalender.findViewById(R.id.rb_month);
        rbYear = (RadioButton) rgCalender.findViewById(R.id.rb_year);
        // Checked after the listener is attached, so the week chart is drawn at creation.
        rgCalender.setOnCheckedChangeListener(this);
        rbWeek.setChecked(true);
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each range button redraws the whole chart from currentData; an id outside the four
        // leaves the chart as it is.
        switch (checkedId) {

            case R.id.rb_day:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData,ChartFactory.CHART_TYPE.DAY);
                break;
            case R.id.rb_week:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData,ChartFactory.CHART_TYPE.WEEK);
                break;
            case R.id.rb_month:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData,ChartFactory.CHART_TYPE.MONTH);
                break;
            case R.id.rb_year:
                ChartFactory.getInstance(getActivity()).initCombineChart(combineChart, currentData,ChartFactory.CHART_TYPE.YEAR);
                break;
            default:
                break;
        }
    }

}
