/*
 * Shows today's steps, distance or calories against a target on a progress ring, with the other
 * two figures beside it and a combined chart for the chosen period. The type given at construction
 * picks which figure leads. refreshData copies the three counts from currentData and hands off to
 * one of three invalidate methods, which set the ring's maximum and progress, the
 * remaining-to-target line and the two side figures. Targets are read from the data object at
 * construction and again on each sportDataChange, and the period id in currentCheck carries over
 * to each redraw.
 */
package com.alnevan.aktwear.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.BatteryLevel;
import com.alnevan.aktwear.ble.HRBO;
import com.alnevan.aktwear.ble.OnDataChangeListener;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.ui.TargetProgressView;
import com.alnevan.aktwear.util.ChartFactory;

/**
 * Suppresses the lint check for fragments without a no-argument constructor, since the only
 * constructor takes the type and the data.
 */
@SuppressLint("ValidFragment")
public class DataDetailSportFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, OnDataChangeListener {

	private MApp mApp;
	private DATA_TYPE type;
	private ImageView leftIcon, rightIcon;
	private TextView leftValue, rightValue;
	private TextView leftUnit, rightUnit;
	private TargetProgressView tpv;
	private TextView chartType;
	private LinearLayout chartContainer;
	/**
	 * Latest measurement shown; replaced whenever sportDataChange delivers a new object.
	 */
	public MeaSureData currentData;
	private RadioGroup rgCalender;
	private CombinedChart combineChart;
	private RadioButton rbDay, rbWeek, rbMonth, rbYear;

	/**
	 * These starting numbers never reach the screen: the constructor replaces the targets, and
	 * refreshData replaces the values before any invalidate method reads them.
	 */
	private int stepTarget = 8000, stepValue = 3000;
	private int distanceTarget = 3000, distanceValue = 800;
	private int caloriesTarget = 500, caloriesValue = 300;
	private int currentCheck;

	/**
	 * currentData must be non-null, since its target getters are called here.
	 */
	public DataDetailSportFragment(DATA_TYPE type, MeaSureData currentData) {
		this.type = type;
		this.currentData = currentData;
		// Targets are read here and again from each data object sportDataChange brings.
		this.stepTarget = currentData.getStepTarget();
		this.distanceTarget = currentData.getDistanceTarget();
		this.caloriesTarget = currentData.getCalorieTarget();
	}

	public static DataDetailSportFragment newInstance(DATA_TYPE type,
			MeaSureData currentData) {
		return new DataDetailSportFragment(type, currentData);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (MApp) getActivity().getApplication();
		View view = inflater.inflate(R.layout.data_detail_sport_fragment,
				container, false);

		leftIcon = (ImageView) view.findViewById(R.id.iv_left);
		rightIcon = (ImageView) view.findViewById(R.id.iv_right);
		leftValue = (TextView) view.findViewById(R.id.tv_left_value);
		rightValue = (TextView) view.findViewById(R.id.tv_right_value);
		leftUnit = (TextView) view.findViewById(R.id.tv_left_unit);
		rightUnit = (TextView) view.findViewById(R.id.tv_right_unit);
		// The ring is found inside the R.id.target_and_progress container, and the chart widgets
		// below inside R.id.chart_view, so those nested layouts must supply these ids.
		tpv = (TargetProgressView) view.findViewById(
				R.id.target_and_progress).findViewById(R.id.target_view);// 圆
		chartType = (TextView) view.findViewById(R.id.chart_view)
				.findViewById(R.id.chart_type);
		chartContainer = (LinearLayout) view
				.findViewById(R.id.chart_view).findViewById(R.id.ll_chart_container);// chart容器
		rgCalender = (RadioGroup) view.findViewById(R.id.chart_view).findViewById(R.id.rg_calendar);// 底部的日期选择
		combineChart = (CombinedChart) view.findViewById(R.id.chart_view).findViewById(R.id.chart);
		rbDay = (RadioButton) rgCalender.findViewById(R.id.rb_day);
		// INVISIBLE keeps the day button's space while hiding it, leaving week, month and year to
		// choose from.
		rbDay.setVisibility(View.INVISIBLE);
		rbWeek = (RadioButton) rgCalender.findViewById(R.id.rb_week);
		rbMonth = (RadioButton) rgCalender.findViewById(R.id.rb_month);
		rbYear = (RadioButton) rgCalender.findViewById(R.id.rb_year);
		// Checked before the listener is attached, so this change does not call onCheckedChanged;
		// the first chart is drawn explicitly below instead.
		rbWeek.setChecked(true);
		rgCalender.setOnCheckedChangeListener( this);
		
		refreshData();
		currentCheck = R.id.rb_week  ;
		refreshChart(currentCheck);
		return view;
	}

	private void refreshData() {
		stepValue = currentData.getSteps();
		distanceValue = currentData.getDistance();
		caloriesValue = currentData.getCalorie();

		// Only STEP, DISTANCE and CALORIES update the ring and labels; any other type leaves them
		// as laid out.
		switch (type) {
		case STEP:
			invalidateStep();
			// The type is stamped onto currentData on every refresh because sportDataChange brings
			// a fresh object that the constructor never touched.
			currentData.setDataType(DATA_TYPE.STEP) ;
			chartType.setText(getString(R.string.step));
			break;
		case DISTANCE:
			invalidateDistance();
			currentData.setDataType(DATA_TYPE.DISTANCE) ;
			chartType.setText(getString(R.string.distance));
			break;
		case CALORIES:
			invalidateCalories();
			currentData.setDataType(DATA_TYPE.CALORIES) ;
			chartType.setText(getString(R.string.calories));
			break;
		}
	}

	private void invalidateStep() {
		tpv.setMax(stepTarget);
		tpv.setProgress(stepValue);
		tpv.setBottomTint(getResources().getColor(R.color.progress_bottom_tint));
		tpv.setProgressTint(getResources().getColor(R.color.white));
		tpv.setFirstLineStr(getString(R.string.today_step));
		tpv.setSecondLineStr(stepValue + "");
		// A negative remainder shows as 0: with a target of 8000, 3000 steps show 5000 left, while
		// 8500 steps give -500 and show 0.
		int remainder = stepTarget - stepValue;
		tpv.setThirdLineStr(getString(R.string.target_remainder)
				+ (remainder > 0 ? remainder : 0) + getString(R.string.unit_step));
		// In step mode the side slots show distance on the left and calories on the right;
		// distance mode shows steps and calories; calories mode shows steps and distance.
		leftIcon.setImageResource(R.mipmap.ic_s_ic_distance);
		leftValue.setText(distanceValue + "");
		leftUnit.setText(getResources().getString(R.string.unit_meter));// 单位
		rightIcon.setImageResource(R.mipmap.ic_s_calories);
		rightValue.setText(caloriesValue + "");
		rightUnit.setText(getResources().getString(R.string.unit_calories));// 单位
	}

	private void invalidateDistance() {
		tpv.setMax(distanceTarget);
		tpv.setProgress(distanceValue);
		tpv.setBottomTint(getResources().getColor(R.color.progress_bottom_tint));
		tpv.setProgressTint(getResources().getColor(R.color.white));
		tpv.setFirstLineStr(getString(R.string.today_distance));
		tpv.setSecondLineStr(distanceValue + "");
		int remainder = distanceTarget - distanceValue;
		tpv.setThirdLineStr(getString(R.string.target_remainder)
				+ (remainder > 0 ? remainder : 0) + getString(R.string.unit_meter));
		leftIcon.setImageResource(R.mipmap.ic_s_man);
		leftValue.setText(stepValue + "");
		leftUnit.setText(getResources().getString(R.string.unit_step));// 单位
		rightIcon.setImageResource(R.mipmap.ic_s_calories);
		rightValue.setText(caloriesValue + "");
		rightUnit.setText(getResources().getString(R.string.unit_calories));// 单位
	}

	private void invalidateCalories() {
		tpv.setMax(caloriesTarget);
		tpv.setProgress(caloriesValue);
		tpv.setBottomTint(getResources().getColor(R.color.progress_bottom_tint));
		tpv.setProgressTint(getResources().getColor(R.color.white));
		tpv.setFirstLineStr(getString(R.string.today_calories));
		tpv.setSecondLineStr(caloriesValue + "");
		int remainder = caloriesTarget - caloriesValue;
		tpv.setThirdLineStr(getString(R.string.target_remainder)
				+ (remainder >0 ? remainder : 0) + getString(R.string.unit_calories));
		leftIcon.setImageResource(R.mipmap.ic_s_man);
		leftValue.setText(stepValue + "");
		leftUnit.setText(getResources().getString(R.string.unit_step));// 单位
		rightIcon.setImageResource(R.mipmap.ic_s_ic_distance);
		rightValue.setText(distanceValue + "");
		rightUnit.setText(getResources().getString(R.string.unit_meter));// 单位
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Kept so that later data updates redraw the period just chosen.
		currentCheck = checkedId ;
		refreshChart(checkedId);
	}

	private void refreshChart(int checkedId) {
		// Maps each period button id to the matching chart type; any other id leaves the chart
		// unchanged.
		switch (checkedId) {
		case R.id.rb_day:
			ChartFactory.getInstance(getActivity()).initCombineChart(
					combineChart, currentData, ChartFactory.CHART_TYPE.DAY);
			break;
		case R.id.rb_week:
			ChartFactory.getInstance(getActivity()).initCombineChart(
					combineChart, currentData, ChartFactory.CHART_TYPE.WEEK);
			break;
		case R.id.rb_month:
			ChartFactory.getInstance(getActivity()).initCombineChart(
					combineChart, currentData, ChartFactory.CHART_TYPE.MONTH);
			break;
		case R.id.rb_year:
			ChartFactory.getInstance(getActivity()).initCombineChart(
					combineChart, currentData, ChartFactory.CHART_TYPE.YEAR);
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

	@Override
	public void sportDataChange(MeaSureData data) {
		// Targets are reread before refreshData so the ring's maximum and remainder line use the
		// new object's goals; this writes to views, so onCreateView must have run.
		this.currentData = data;
		this.stepTarget = data.getStepTarget();
		this.distanceTarget = data.getDistanceTarget();
		this.caloriesTarget = data.getCalorieTarget();
		refreshData();
		refreshChart(currentCheck);
		
	}
}
