package com.talviren.akt.histroy;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.util.DateFormatUtil;
import com.talviren.akt.util.ShareHelper;
import com.talviren.akt.view.ColumnView;
import com.talviren.bluetoothlib.bean.BraceletDao;
import com.talviren.bluetoothlib.bean.BraceletDto;
import com.talviren.materialcalendarviewlib.CalendarDay;
import com.talviren.materialcalendarviewlib.MaterialCalendarView;
import com.talviren.materialcalendarviewlib.OnDateSelectedListener;
import com.talviren.materialcalendarviewlib.OnMonthChangedListener;
import com.alnevan.aktwear.R;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/***********************************************************
 * Description:
 * <p/>
 * 历史记录页面的基类：日期标题（点击弹出日历选择某一天）、当天摘要、周/月/年柱状图、分享按钮
 * <p/>
 * The subclasses handle the tabs (week_tv, month_tv, year_tv) and share (main_share) themselves.
 * Chart types for loadWeek/loadMonth/loadYear: 0 kcal, 1 active minutes, 2 steps, 3 km, 4 hours
 * of sleep.
 */
@ContentView(R.layout.akt_activity_histroy)
public abstract class HistroyBaseActivity extends BaseActivity implements OnDateSelectedListener, OnMonthChangedListener {

    @ViewInject(R.id.akt_histroy_date_tv)
    protected TextView dateTextView;
    @ViewInject(R.id.main_share)
    protected View shareView;
    @ViewInject(R.id.akt_histroy_tab_lyt)
    protected View tabLayout;
    @ViewInject(R.id.week_tv)
    protected TextView weekTab;
    @ViewInject(R.id.month_tv)
    protected TextView monthTab;
    @ViewInject(R.id.year_tv)
    protected TextView yearTab;
    @ViewInject(R.id.akt_histroy_column_view)
    private ColumnView columnView;
    @ViewInject(R.id.akt_histroy_value_tv)
    private TextView valueText;
    @ViewInject(R.id.akt_histroy_unit_tv)
    private TextView unitText;
    @ViewInject(R.id.akt_histroy_detail_tv)
    private TextView detailText;

    protected BraceletDao braceletDao;
    /**
     * The bound band type ("M1", "P3", "C1"); rows are stored per type.
     */
    protected String productType;
    protected ShareHelper shareHelper;
    /**
     * The calendar in dateDialog. Picking a day there calls onDateSelected.
     */
    protected MaterialCalendarView dateSelector;
    protected Dialog dateDialog;
    /**
     * Kilometres, e.g. 2.5 as "2.50".
     */
    protected DecimalFormat distanceFormat = new DecimalFormat("#0.00");

    private String account;
    /**
     * The day the summary and the charts are about; today until one is picked.
     */
    private Calendar selectedDay = Calendar.getInstance();

    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    @Event(R.id.akt_histroy_date_tv)
    private void onDateEvent(View view) {
        dateSelector.setSelectedDate(selectedDay.getTime());
        dateSelector.showSelectedDate();
        dateDialog.show();
    }

    /**
     * @return the logged-in user, whose account and band type key the stored rows
     */
    public UserDto loadUser() {
        return new UserManager(this).getUser();
    }

    @Override
    public void initData() {
        super.initData();
        UserDto user = loadUser();
        account = user.getAccount();
        productType = user.getDeviceType();
        braceletDao = new BraceletDao(this);
        shareHelper = new ShareHelper(this);

        dateSelector = new MaterialCalendarView(this);
        dateSelector.setOnDateSelectedListener(this);
        dateSelector.setOnMonthChangedListener(this);
        dateDialog = new Dialog(this);
        dateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateDialog.setContentView(dateSelector);
    }

    /**
     * Selects the picked day for the summary and the charts; the subclasses then reload them.
     */
    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        selectedDay.setTime(date.getDate());
    }

    /**
     * Nothing to do here: paging the calendar changes no data. The subclasses show the month in
     * the date header.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
    }

    /**
     * Chart of the 7 days, Monday to Sunday, of the selected day's week.
     */
    public void loadWeek(int type) {
        Calendar start = startOfSelectedDay();
        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7), so Monday gives 0 and Sunday 6.
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        showDays(type, start, new String[]{names[Calendar.MONDAY], names[Calendar.TUESDAY],
                names[Calendar.WEDNESDAY], names[Calendar.THURSDAY], names[Calendar.FRIDAY],
                names[Calendar.SATURDAY], names[Calendar.SUNDAY]});
    }

    /**
     * Chart of every day of the selected day's month, labelled 1..28-31.
     */
    public void loadMonth(int type) {
        Calendar start = startOfSelectedDay();
        start.set(Calendar.DAY_OF_MONTH, 1);
        String[] labels = new String[start.getActualMaximum(Calendar.DAY_OF_MONTH)];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(i + 1);
        }
        showDays(type, start, labels);
    }

    /**
     * Chart of the 12 months of the selected day's year. Each column is the average over the
     * days of that month that have a record.
     */
    public void loadYear(int type) {
        Calendar start = startOfSelectedDay();
        start.set(Calendar.DAY_OF_YEAR, 1);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.YEAR, 1);
        float[] sums = new float[12];
        int[] counts = new int[12];
        Calendar day = Calendar.getInstance();
        for (BraceletDto dto : findRows(start, end)) {
            day.setTimeInMillis(dto.getDate());
            sums[day.get(Calendar.MONTH)] += valueOf(dto, type);
            counts[day.get(Calendar.MONTH)]++;
        }
        float[] values = new float[12];
        for (int i = 0; i < 12; i++) {
            values[i] = counts[i] == 0 ? 0 : sums[i] / counts[i];
        }
        String[] months = DateFormatSymbols.getInstance().getShortMonths();
        String[] labels = new String[12];
        System.arraycopy(months, 0, labels, 0, 12);
        columnView.setStringArrayX(labels);
        columnView.setDatas(values);
    }

    /**
     * Calorie summary: kcal large, the other figures below.
     */
    public void showSummary(int cal, int step, int distance, int runTime) {
        showFigures(String.valueOf(cal), getString(R.string.main_kcal),
                stepLine(step), distanceLine(distance), runTimeLine(runTime));
    }

    public void showStepSummary(int cal, int step, int distance, int runTime) {
        showFigures(String.valueOf(step), getString(R.string.main_step),
                calLine(cal), distanceLine(distance), runTimeLine(runTime));
    }

    /**
     * @param distance metres; shown as m below 1000, else as km
     */
    public void showDistanceSummary(int cal, int step, int distance, int runTime) {
        showFigures(distanceValue(distance), distanceUnit(distance),
                stepLine(step), calLine(cal), runTimeLine(runTime));
    }

    public void showRunTimeSummary(int cal, int step, int distance, int runTime) {
        showFigures(String.valueOf(runTime), getString(R.string.main_minutes),
                stepLine(step), calLine(cal), distanceLine(distance));
    }

    /**
     * All in minutes; total large, the parts below.
     */
    public void showSleepSummary(int total, int light, int deep, int daySleep) {
        showFigures(DateFormatUtil.formatDuration(total), "",
                getString(R.string.akt_histroy_light_sleep) + "  " + DateFormatUtil.formatDuration(light),
                getString(R.string.akt_histroy_deep_sleep) + "  " + DateFormatUtil.formatDuration(deep),
                getString(R.string.akt_histroy_day_sleep) + "  " + DateFormatUtil.formatDuration(daySleep));
    }

    private void showFigures(String value, String unit, String... lines) {
        valueText.setText(value);
        unitText.setText(unit);
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
        detailText.setText(builder);
    }

    private String stepLine(int step) {
        return getString(R.string.akt_histroy_step) + "  " + step + " " + getString(R.string.main_step);
    }

    private String calLine(int cal) {
        return getString(R.string.akt_histroy_cal) + "  " + cal + " " + getString(R.string.main_kcal);
    }

    private String distanceLine(int distance) {
        return getString(R.string.akt_histroy_distance) + "  " + distanceValue(distance) + " " + distanceUnit(distance);
    }

    private String runTimeLine(int runTime) {
        return getString(R.string.akt_histroy_run_time) + "  " + runTime + " " + getString(R.string.main_minutes);
    }

    private String distanceValue(int distance) {
        return distance < 1000 ? String.valueOf(distance) : distanceFormat.format(distance / 1000f);
    }

    private String distanceUnit(int distance) {
        return getString(distance < 1000 ? R.string.main_m : R.string.main_km);
    }

    private Calendar startOfSelectedDay() {
        Calendar calendar = (Calendar) selectedDay.clone();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * One column per day from start, labelled with labels. The rows are matched to the days by
     * their "yyyy.MM.dd" key, like the summary.
     */
    private void showDays(int type, Calendar start, String[] labels) {
        Map<String, Integer> columns = new HashMap<>();
        Calendar day = (Calendar) start.clone();
        for (int i = 0; i < labels.length; i++) {
            columns.put(DateFormatUtil.formatDate(day.getTime(), "yyyy.MM.dd"), i);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        float[] values = new float[labels.length];
        for (BraceletDto dto : findRows(start, day)) {
            Integer column = columns.get(dto.getSimpleDate());
            if (column != null) {
                values[column] = Math.max(values[column], valueOf(dto, type));
            }
        }
        columnView.setStringArrayX(labels);
        columnView.setDatas(values);
    }

    /**
     * Rows of this account and band type dated from start up to, not including, end.
     */
    private List<BraceletDto> findRows(Calendar start, Calendar end) {
        List<BraceletDto> rows = braceletDao.findByDateList(start.getTimeInMillis(), end.getTimeInMillis() - 1, productType, account);
        return rows != null ? rows : Collections.<BraceletDto>emptyList();
    }

    private float valueOf(BraceletDto dto, int type) {
        switch (type) {
            case 0:
                return dto.getAllCal();
            case 1:
                return dto.getRunTime();
            case 2:
                return dto.getAllStep();
            case 3:
                return dto.getAllDistance() / 1000f;
            default:
                return (dto.getDeepSleepTime() + dto.getShaSleepTime()) / 60f;
        }
    }
}
