/*
 * Shows one night's sleep from a MeaSureData object: the total of deep and light sleep in hours
 * and minutes on a circle view with a quality label from the application object, light and deep
 * times in two text fields, and a stacked bar chart for the period picked in a radio group. The
 * constructor stamps the data type onto the data object. onCreateView finds the views, defaults
 * the period to week, then fills the text and draws the chart. sportDataChange swaps in new data
 * and redraws both, using the period kept in currentCheck, which onCheckedChanged keeps current.
 * The other listener callbacks do nothing.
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

import com.github.mikephil.charting.charts.BarChart;
import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.BatteryLevel;
import com.alnevan.aktwear.ble.HRBO;
import com.alnevan.aktwear.ble.OnDataChangeListener;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.ui.SleepCircleView;
import com.alnevan.aktwear.util.ChartFactory;

/**
 * Suppresses the lint check for fragments without a no-argument constructor, since the only
 * constructor takes the data type and the data.
 */
@SuppressLint("ValidFragment")
public class DataDetailSleepFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, OnDataChangeListener {

	private MApp mApp;
	private final DATA_TYPE type;
	private TextView leftValue, rightValue;
	private SleepCircleView tpv;
	private TextView chartType;
	private LinearLayout chartContainer;
	private MeaSureData currentData;
	private RadioGroup rgCalender;
	private BarChart barChart;
	private RadioButton rbDay, rbWeek, rbMonth, rbYear;

	/**
	 * Radio button id of the selected period, kept so that sportDataChange redraws the same period
	 * the user last chose.
	 */
	private int currentCheck ;

	/**
	 * currentData must be non-null because setDataType is called on it at once, so the object
	 * later handed to the chart calls already carries this type.
	 */
	public DataDetailSleepFragment(DATA_TYPE type, MeaSureData currentData) {
		this.type = type;
		this.currentData = currentData;
		currentData.setDataType(type) ;

	}

	public static DataDetailSleepFragment newInstance(DATA_TYPE type,
			MeaSureData currentData) {
		return new DataDetailSleepFragment(type, currentData);
	}

	private void initChartView(View view) {
		leftValue = (TextView) view.findViewById(R.id.tv_left_value);
		rightValue = (TextView) view.findViewById(R.id.tv_right_value);
		// The circle view is looked up inside the R.id.sleep container, so that nested layout must
		// supply target_view.
		tpv = (SleepCircleView) view.findViewById(R.id.sleep).findViewById(
				R.id.target_view);
		chartType = (TextView) view.findViewById(R.id.chart_type);
		chartContainer = (LinearLayout) view
				.findViewById(R.id.ll_chart_container);// chart容器
		rgCalender = (RadioGroup) view.findViewById(R.id.rg_calendar);// 底部的日期选择
		rgCalender.setOnCheckedChangeListener(this);
		barChart = (BarChart) view.findViewById(R.id.chart);
		rbDay = (RadioButton) rgCalender.findViewById(R.id.rb_day);
		// INVISIBLE rather than GONE keeps the day button's space in the group while hiding it, so
		// only week, month and year can be picked here, though refreshChart still handles the day
		// id.
		rbDay.setVisibility(View.INVISIBLE);
		rbWeek = (RadioButton) rgCalender.findViewById(R.id.rb_week);
		rbMonth = (RadioButton) rgCalender.findViewById(R.id.rb_month);
		rbYear = (RadioButton) rgCalender.findViewById(R.id.rb_year);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mApp must be set before refreshData runs, because refreshData asks it for the sleep
		// quality text.
		mApp = (MApp) getActivity().getApplication();
		View view = inflater.inflate(R.layout.data_detail_sleep_fragment,
				container, false);
		initChartView(view);
		chartType.setText(R.string.sleep);
		// Set before refreshChart so the first chart drawn is the weekly one.
		currentCheck = R.id.rb_week ;
		refreshData();
		refreshChart(currentCheck);
		return view;
	}

	private void refreshData() {
		// Values are treated as minutes: with 150 deep and 255 light, the total is 405, shown as
		// 405/60 = 6 hours and 405%60 = 45 minutes.
		int sleepTime = currentData.getDeepSleepTime()
				+ currentData.getLightSleepTime();
		StringBuilder sleepTimeStr = new StringBuilder(sleepTime / 60 + "")
				.append(getString(R.string.unit_hour)).append(
						sleepTime % 60 + "").append(
						getString(R.string.unit_min));
		tpv.setSecondLineStr(sleepTimeStr.toString());
		StringBuilder sleepQuality = new StringBuilder(
				getString(R.string.sleep_quality)).append(":").append(
				mApp.getSleepQuality(sleepTime));
		tpv.setThirdLineStr(sleepQuality.toString());

		StringBuilder dSleepInfo = new StringBuilder(
				currentData.getDeepSleepTime() / 60 + "")
				.append(getString(R.string.unit_hour)).append(
						currentData.getDeepSleepTime() % 60 + "").append(
						getString(R.string.unit_min));

		StringBuilder lSleepInfo = new StringBuilder(
				currentData.getLightSleepTime() / 60 + "")
				.append(getString(R.string.unit_hour)).append(
						currentData.getLightSleepTime() % 60 + "").append(
						getString(R.string.unit_min));

		// The left field gets light sleep and the right gets deep, the reverse of the order the
		// strings are built in.
		leftValue.setText(lSleepInfo);
		rightValue.setText(dSleepInfo);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		currentCheck = checkedId ;
		refreshChart(checkedId);
	}

	private void refreshChart(int checkedId) {
		// Any id other than the four period buttons leaves the chart as it was.
		switch (checkedId) {
		case R.id.rb_day:
			ChartFactory.getInstance(getActivity()).initStackBarChart(barChart,
					currentData, ChartFactory.CHART_TYPE.DAY);
			break;
		case R.id.rb_week:
			ChartFactory.getInstance(getActivity()).initStackBarChart(barChart,
					currentData, ChartFactory.CHART_TYPE.WEEK);
			break;
		case R.id.rb_month:
			ChartFactory.getInstance(getActivity()).initStackBarChart(barChart,
					currentData, ChartFactory.CHART_TYPE.MONTH);
			break;
		case R.id.rb_year:
			ChartFactory.getInstance(getActivity()).initStackBarChart(barChart,
					currentData, ChartFactory.CHART_TYPE.YEAR);
			break;
		}

	}

	@Override
	public void onConnectStateChange(DeviceInfo info) {

	}

	@Override
	public void onHeartRateChange(HRBO hr) {

	}

	@Override
	public void onBatteryLevelChange(BatteryLevel batteryLevel) {

	}

	@Override
	public void onNameUpdate(String deviceName) {

	}

	/**
	 * Writes to views through refreshData, so it relies on onCreateView having run first.
	 */
	@Override
	public void sportDataChange(MeaSureData data) {
		currentData = data;
		refreshData() ;
		refreshChart(currentCheck);
	}

}
