package com.alnevan.aktwear.util;

import android.content.Context;

import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.db.dao.MeasureDataDaoImp;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;

import java.util.List;

/**
 * Fills the detail pages' charts from one day's record. A DAY chart shows that day by hour, from
 * its per-minute detail; WEEK, MONTH and YEAR charts end at that day and show one slot per day
 * (from the first day of its week or month) or per month (from January), read from the stored
 * records of the same user.
 */
public class ChartFactory {

    public enum CHART_TYPE {
        DAY, WEEK, MONTH, YEAR
    }

    private static final long A_DAY = 24 * 3600 * 1000L;
    private static final int LINE_COLOR = 0xFF757575;
    private static final int DEEP_SLEEP_COLOR = 0xFF3F51B5;
    private static final int LIGHT_SLEEP_COLOR = 0xFF90CAF9;

    private static ChartFactory instance;
    private final Context context;

    private ChartFactory(Context context) {
        this.context = context;
    }

    public static synchronized ChartFactory getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ChartFactory(app);
        }
        return instance;
    }

    /**
     * Bars of the value set by data.getDataType() (steps, distance, calories, blood oxygen or heart
     * rate), and a line at the average of the slots that have a value. Sport values are totals per
     * slot; blood oxygen and heart rate are averages of the minutes measured. Any other type
     * empties the chart.
     */
    public void initCombineChart(CombinedChart chart, MeaSureData data, CHART_TYPE type) {
        DATA_TYPE dataType = data.getDataType();
        String column;
        int color;
        boolean averaged = false;
        if (dataType == DATA_TYPE.STEP) {
            column = MeaSureData.COLUMN_STEPS;
            color = 0xFF66BB6A;
        } else if (dataType == DATA_TYPE.DISTANCE) {
            column = MeaSureData.COLUMN_DISTANCE;
            color = 0xFF42A5F5;
        } else if (dataType == DATA_TYPE.CALORIES) {
            column = MeaSureData.COLUMN_CALORIE;
            color = 0xFFFFA726;
        } else if (dataType == DATA_TYPE.BLOOD_OXYGEN) {
            column = MeaSureData.COLUMN_BLOOD_OXYGEN_DETAIL;
            color = 0xFF26C6DA;
            averaged = true;
        } else if (dataType == DATA_TYPE.HEART_RATE) {
            column = MeaSureData.COLUMN_HEART_RATE_DETAIL;
            color = 0xFFEF5350;
            averaged = true;
        } else {
            chart.clear();
            return;
        }

        float[] values;
        if (type == CHART_TYPE.DAY) {
            values = byHour(detailOf(data, dataType), averaged);
        } else if (averaged) {
            // Blood oxygen and heart rate have only a per-minute detail, no daily total.
            values = averagesOfRange(data, dataType, type);
        } else {
            values = toFloat(findRange(column, data, type), 1);
        }
        chart.setXLabels(labels(data.getlDate(), type, values.length));
        chart.setBarData(values, color);
        chart.setLineData(averageLine(values), LINE_COLOR);
    }

    /**
     * Sleep in hours: deep sleep at the bottom of each bar, light sleep on top. A DAY chart is a
     * single bar of that day's totals.
     */
    public void initStackBarChart(BarChart chart, MeaSureData data, CHART_TYPE type) {
        float[] deep;
        float[] light;
        if (type == CHART_TYPE.DAY) {
            deep = new float[]{data.getDeepSleepTime() / 60f};
            light = new float[]{data.getLightSleepTime() / 60f};
        } else {
            deep = toFloat(findRange(MeaSureData.COLUMN_DEEP_SLEEP_TIME, data, type), 60);
            light = toFloat(findRange(MeaSureData.COLUMN_LIGHT_SLEEP_TIME, data, type), 60);
        }
        float[][] stacks = new float[deep.length][];
        for (int i = 0; i < deep.length; i++) {
            stacks[i] = new float[]{deep[i], light[i]};
        }
        chart.setXLabels(type == CHART_TYPE.DAY ? new String[]{DateUtil.getSpecifyDateStr(data.getlDate(), "MM-dd")}
                : labels(data.getlDate(), type, stacks.length));
        chart.setStackedData(stacks, new int[]{DEEP_SLEEP_COLOR, LIGHT_SLEEP_COLOR});
    }

    /** Daily values of the week or month up to the data's day, or monthly sums of its year. */
    private int[] findRange(String column, MeaSureData data, CHART_TYPE type) {
        MeasureDataDaoImp dao = new MeasureDataDaoImp(context);
        switch (type) {
        case WEEK:
            return dao.findWeekData(column, data.getUserID(), data.getlDate());
        case MONTH:
            return dao.findMonthData(column, data.getUserID(), data.getlDate());
        default:
            return dao.findYearData(column, data.getUserID(), data.getlDate());
        }
    }

    /**
     * For each day (WEEK, MONTH) or month (YEAR) up to the data's day, the average of the days'
     * averages that have a measurement; 0 where none has.
     */
    private float[] averagesOfRange(MeaSureData data, DATA_TYPE dataType, CHART_TYPE type) {
        long date = data.getlDate();
        long start;
        int slots;
        if (type == CHART_TYPE.WEEK) {
            slots = DateUtil.getDayOfWeek(date);
            start = date - A_DAY * (slots - 1);
        } else if (type == CHART_TYPE.MONTH) {
            slots = DateUtil.getDayOfMonth(date);
            start = date - A_DAY * (slots - 1);
        } else {
            slots = DateUtil.getMonthOfYear(date) + 1;
            start = DateUtil.getMonthStartTime(DateUtil.getYear(date), 0);
        }
        float[] sums = new float[slots];
        int[] counts = new int[slots];
        List<MeaSureData> rows = new MeasureDataDaoImp(context).find(data.getUserID(), start, date);
        for (MeaSureData row : rows) {
            float average = dayAverage(detailOf(row, dataType));
            if (average == 0) {
                continue;
            }
            int slot = type == CHART_TYPE.YEAR ? DateUtil.getMonthOfYear(row.getlDate())
                    : (int) Math.round((row.getlDate() - start) / (double) A_DAY);
            if (slot >= 0 && slot < slots) {
                sums[slot] += average;
                counts[slot]++;
            }
        }
        for (int i = 0; i < slots; i++) {
            if (counts[i] > 0) {
                sums[i] /= counts[i];
            }
        }
        return sums;
    }

    private static String detailOf(MeaSureData data, DATA_TYPE dataType) {
        switch (dataType) {
        case STEP:
            return data.getStepDetail();
        case DISTANCE:
            return data.getDistanceDetail();
        case CALORIES:
            return data.getCalorieDetail();
        case BLOOD_OXYGEN:
            return data.getBloodOxygenDetail();
        default:
            return data.getHeartRateDetail();
        }
    }

    /**
     * A detail holds two hex digits per minute from 00:00 (0 = nothing measured). Gives 24 hourly
     * totals, or with averaged the average of the minutes measured in each hour.
     */
    private static float[] byHour(String detail, boolean averaged) {
        float[] hours = new float[24];
        int[] counts = new int[24];
        int minutes = Math.min(detail.length() / 2, 24 * 60);
        for (int m = 0; m < minutes; m++) {
            int v = minuteValue(detail, m);
            if (v > 0) {
                hours[m / 60] += v;
                counts[m / 60]++;
            }
        }
        if (averaged) {
            for (int h = 0; h < 24; h++) {
                if (counts[h] > 0) {
                    hours[h] /= counts[h];
                }
            }
        }
        return hours;
    }

    /** Average of the minutes measured in a detail; 0 when none is. */
    private static float dayAverage(String detail) {
        int sum = 0;
        int count = 0;
        for (int m = 0; m < detail.length() / 2; m++) {
            int v = minuteValue(detail, m);
            if (v > 0) {
                sum += v;
                count++;
            }
        }
        return count == 0 ? 0 : (float) sum / count;
    }

    private static int minuteValue(String detail, int minute) {
        try {
            return Integer.parseInt(detail.substring(minute * 2, minute * 2 + 2), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The average of the non-zero values, once per slot; null when all are zero. */
    private static float[] averageLine(float[] values) {
        float sum = 0;
        int count = 0;
        for (float v : values) {
            if (v > 0) {
                sum += v;
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        float[] line = new float[values.length];
        java.util.Arrays.fill(line, sum / count);
        return line;
    }

    private static float[] toFloat(int[] values, float divisor) {
        float[] f = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            f[i] = values[i] / divisor;
        }
        return f;
    }

    /**
     * Slot labels: hours for DAY, weekday names for WEEK, day numbers for MONTH, month names for
     * YEAR. count slots end at date.
     */
    private static String[] labels(long date, CHART_TYPE type, int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            switch (type) {
            case DAY:
                labels[i] = String.valueOf(i);
                break;
            case WEEK:
                labels[i] = DateUtil.getSpecifyDateStr(date - A_DAY * (count - 1 - i), "EEE");
                break;
            case MONTH:
                labels[i] = String.valueOf(i + 1);
                break;
            default:
                labels[i] = DateUtil.getSpecifyDateStr(DateUtil.getMonthStartTime(DateUtil.getYear(date), i), "MMM");
                break;
            }
        }
        return labels;
    }
}
