package com.talviren.materialcalendarviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A month calendar drawn on one View, in 8 rows of 7 cells: a title row ("&lt;", the month,
 * "&gt;"), the weekday names, and six week rows. Tapping a day of the month shown selects it and
 * tells the {@link OnDateSelectedListener}; tapping an arrow pages one month and tells the
 * {@link OnMonthChangedListener}.
 */
public class MaterialCalendarView extends View {

    private static final int ROWS = 8;
    private static final int COLUMNS = 7;

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int WEEKDAY_COLOR = 0xFF999999;
    private static final int ACCENT_COLOR = 0xFF0091D7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The first day of the month on screen.
     */
    private final Calendar shownMonth = Calendar.getInstance();
    private final int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
    /**
     * Indexed by Calendar.SUNDAY (1) .. Calendar.SATURDAY (7).
     */
    private final String[] weekdayNames = DateFormatSymbols.getInstance().getShortWeekdays();
    private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy.MM");
    private final int touchSlop;

    private CalendarDay selectedDay = null;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;
    private float downX;
    private float downY;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthListener = listener;
    }

    /**
     * Selects the day of the given date, without telling the listener. Call
     * {@link #showSelectedDate()} to show it.
     */
    public void setSelectedDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        selectedDay = new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Turns to the month of the selected day, if there is one, and redraws.
     */
    public void showSelectedDate() {
        if (selectedDay != null) {
            shownMonth.set(selectedDay.year, selectedDay.month, 1);
        }
        invalidate();
    }

    /**
     * Cells before day 1 in the first week row, e.g. 3 when the month starts on a Wednesday and
     * weeks start on Sunday.
     */
    private int leadingCells() {
        return (shownMonth.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + COLUMNS) % COLUMNS;
    }

    private void changeMonth(int delta) {
        shownMonth.add(Calendar.MONTH, delta);
        invalidate();
        if (monthListener != null) {
            monthListener.onMonthChanged(this, new CalendarDay(shownMonth.get(Calendar.YEAR),
                    shownMonth.get(Calendar.MONTH), 1));
        }
    }

    private void selectCell(int row, int column) {
        int day = (row - 2) * COLUMNS + column - leadingCells() + 1;
        if (day < 1 || day > shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        selectedDay = new CalendarDay(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), day);
        invalidate();
        if (dateListener != null) {
            dateListener.onDateSelected(this, selectedDay, true);
        }
    }

    /**
     * Draws the text centred on (x, y).
     */
    private void drawCentered(Canvas canvas, String text, float x, float y) {
        canvas.drawText(text, x, y - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Square cells: 7 columns across, 8 rows down.
        int height = resolveSize(width * ROWS / COLUMNS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        paint.setTextSize(cellHeight * 0.4f);

        paint.setColor(TEXT_COLOR);
        drawCentered(canvas, "<", cellWidth / 2, cellHeight / 2);
        drawCentered(canvas, titleFormat.format(shownMonth.getTime()), getWidth() / 2f, cellHeight / 2);
        drawCentered(canvas, ">", getWidth() - cellWidth / 2, cellHeight / 2);

        paint.setColor(WEEKDAY_COLOR);
        for (int i = 0; i < COLUMNS; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % COLUMNS + 1;
            drawCentered(canvas, weekdayNames[dayOfWeek], cellWidth * (i + 0.5f), cellHeight * 1.5f);
        }

        Calendar today = Calendar.getInstance();
        boolean todayShown = today.get(Calendar.YEAR) == shownMonth.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
        boolean selectedShown = selectedDay != null && selectedDay.year == shownMonth.get(Calendar.YEAR)
                && selectedDay.month == shownMonth.get(Calendar.MONTH);
        int leading = leadingCells();
        int days = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            int cell = leading + day - 1;
            float x = cellWidth * (cell % COLUMNS + 0.5f);
            float y = cellHeight * (cell / COLUMNS + 2.5f);
            if (selectedShown && selectedDay.day == day) {
                paint.setColor(ACCENT_COLOR);
                canvas.drawCircle(x, y, Math.min(cellWidth, cellHeight) * 0.4f, paint);
                paint.setColor(0xFFFFFFFF);
            } else if (todayShown && today.get(Calendar.DAY_OF_MONTH) == day) {
                paint.setColor(ACCENT_COLOR);
            } else {
                paint.setColor(TEXT_COLOR);
            }
            drawCentered(canvas, String.valueOf(day), x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is a press and release within the touch slop; anything longer is ignored.
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    break;
                }
                int column = Math.min((int) (downX * COLUMNS / getWidth()), COLUMNS - 1);
                int row = (int) (downY * ROWS / getHeight());
                if (row == 0 && column == 0) {
                    changeMonth(-1);
                } else if (row == 0 && column == COLUMNS - 1) {
                    changeMonth(1);
                } else if (row >= 2) {
                    selectCell(row, column);
                }
                break;
        }
        return true;
    }
}
