package com.talviren.akt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker of text labels: a ListView showing an odd number of rows (the wheel size), whose
 * middle row is the selection. Rows come from the item layout given to setItemLayout, with the
 * label in its TextView. When scrolling stops, the wheel snaps to the nearest row and reports the
 * new selection. With cycling on, the labels repeat without end in both directions; without it,
 * blank rows above the first and below the last label let both ends reach the middle.
 * <p/>
 * Sizes of the labels are in sp, the divider width in px.
 */
public class CycleWheelView extends ListView {

    /**
     * In cycling mode the labels are repeated this many times, and a selection is shown in the
     * middle copy, so a fling cannot reach either end in practice.
     */
    private static final int CYCLE_COPIES = 2000;

    private final Paint paint = new Paint();
    private final WheelAdapter adapter = new WheelAdapter();

    private List<String> labels = new ArrayList<>();
    private int itemLayout = 0;
    private int labelViewId = 0;
    private int wheelSize = 5;
    private boolean cycleEnable = false;
    private float alphaGradual = 0.7f;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    /**
     * 0 keeps the text size of the item layout.
     */
    private int selectTextSize = 0;
    private int norTextSize = 0;
    /**
     * Background of the wheel and of the middle (selected) row; 0 paints nothing.
     */
    private int itemColor = 0;
    private int selectedItemColor = 0;
    private int dividerColor = Color.GRAY;
    private int dividerWidth = 0;

    /**
     * Index into labels of the middle row.
     */
    private int selection = 0;
    /**
     * Height of every row in px, measured from the item layout; 0 until measured.
     */
    private int itemHeight = 0;
    private OnWheelItemSelectedListener listener;

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setAdapter(adapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    snap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                styleRows();
            }
        });
    }

    /**
     * Rows above the middle one.
     */
    private int half() {
        return wheelSize / 2;
    }

    private int rowCount() {
        if (itemLayout == 0 || labels.isEmpty()) {
            return 0;
        }
        return cycleEnable ? labels.size() * CYCLE_COPIES : labels.size() + 2 * half();
    }

    private String labelAt(int row) {
        if (cycleEnable) {
            return labels.get(row % labels.size());
        }
        int index = row - half();
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }

    /**
     * The top row that puts the label at index in the middle.
     */
    private int topRowFor(int index) {
        return cycleEnable ? labels.size() * (CYCLE_COPIES / 2) + index - half() : index;
    }

    /**
     * The label index in the middle when row is at the top.
     */
    private int indexForTopRow(int row) {
        return cycleEnable ? (row + half()) % labels.size() : row;
    }

    /**
     * Rebuilds the rows after a change of labels, layout, size or mode, keeping the selection.
     */
    private void refresh() {
        if (selection >= labels.size()) {
            selection = 0;
        }
        itemHeight = 0;
        adapter.notifyDataSetChanged();
        super.setSelection(topRowFor(selection));
        requestLayout();
    }

    /**
     * Scrolling stopped: aligns the nearest row to the top, so a whole row sits in the middle, and
     * reports the label there if it changed.
     */
    private void snap() {
        if (getChildCount() == 0 || itemHeight == 0) {
            return;
        }
        int row = getFirstVisiblePosition();
        if (-getChildAt(0).getTop() > itemHeight / 2) {
            row++;
        }
        row = Math.min(row, rowCount() - wheelSize);
        super.setSelection(row);
        int index = indexForTopRow(row);
        if (index != selection) {
            selection = index;
            notifySelected();
        }
    }

    private void notifySelected() {
        if (listener != null && selection < labels.size()) {
            listener.onItemSelected(selection, labels.get(selection));
        }
    }

    /**
     * Colours, sizes and fades each visible row by its distance from the middle, in rows.
     */
    private void styleRows() {
        if (itemHeight == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            float distance = Math.abs((row.getTop() + row.getBottom()) / 2f - middle) / itemHeight;
            boolean selected = distance < 0.5f;
            TextView label = (TextView) row.findViewById(labelViewId);
            label.setTextColor(selected ? labelSelectColor : labelColor);
            int textSize = selected ? selectTextSize : norTextSize;
            if (textSize > 0) {
                label.setTextSize(textSize);
            }
            row.setAlpha((float) Math.pow(alphaGradual, distance));
        }
    }

    private View newRow(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
    }

    /**
     * Measures one row with the larger, selected text size; every row gets that height.
     */
    private int measureItemHeight() {
        View row = newRow(this);
        TextView label = (TextView) row.findViewById(labelViewId);
        label.setText(labels.get(0));
        if (selectTextSize > 0) {
            label.setTextSize(selectTextSize);
        }
        ViewGroup.LayoutParams params = row.getLayoutParams();
        int heightSpec = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
        return row.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight == 0 && rowCount() > 0) {
            itemHeight = measureItemHeight();
        }
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * wheelSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int bandTop = itemHeight * half();
        int bandBottom = bandTop + itemHeight;
        if (itemColor != 0) {
            paint.setColor(itemColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (selectedItemColor != 0) {
            paint.setColor(selectedItemColor);
            canvas.drawRect(0, bandTop, getWidth(), bandBottom, paint);
        }
        super.dispatchDraw(canvas);
        if (dividerWidth > 0 && itemHeight > 0) {
            paint.setColor(dividerColor);
            canvas.drawRect(0, bandTop, getWidth(), bandTop + dividerWidth, paint);
            canvas.drawRect(0, bandBottom - dividerWidth, getWidth(), bandBottom, paint);
        }
    }

    /**
     * The labels, top to bottom; position i of the listener is labels.get(i).
     */
    public void setLabels(List<String> labels) {
        this.labels = new ArrayList<>(labels);
        refresh();
    }

    /**
     * @param size rows shown, an odd number of 3 or more
     * @throws CycleWheelViewException for any other size
     */
    public void setWheelSize(int size) throws CycleWheelViewException {
        if (size < 3 || size % 2 == 0) {
            throw new CycleWheelViewException("Wheel size must be an odd number of 3 or more: " + size);
        }
        wheelSize = size;
        refresh();
    }

    /**
     * @param layout  layout of one row
     * @param labelId the TextView in it that shows the label
     */
    public void setItemLayout(int layout, int labelId) {
        itemLayout = layout;
        labelViewId = labelId;
        refresh();
    }

    /**
     * Same as {@link #setItemLayout(int, int)}.
     */
    public void setWheelItemLayout(int layout, int labelId) {
        setItemLayout(layout, labelId);
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
        refresh();
    }

    /**
     * Puts the label at position in the middle and reports it to the listener, as a user's pick
     * would be.
     */
    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= labels.size()) {
            return;
        }
        selection = position;
        super.setSelection(topRowFor(position));
        notifySelected();
    }

    /**
     * @return the index of the label in the middle
     */
    public int getSelection() {
        return selection;
    }

    /**
     * @param alphaGradual opacity of the rows next to the middle one; each further row is faded
     *                     by the same factor again
     */
    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        invalidateViews();
    }

    /**
     * @param color colour of the two lines above and below the middle row
     * @param width their thickness in px
     */
    public void setDividerColor(int color, int width) {
        dividerColor = color;
        dividerWidth = width;
        invalidate();
    }

    /**
     * @param color         background of the wheel
     * @param selectedColor background of the middle row
     */
    public void setItemColors(int color, int selectedColor) {
        itemColor = color;
        selectedItemColor = selectedColor;
        invalidate();
    }

    public void setLabelColor(int color) {
        labelColor = color;
        invalidateViews();
    }

    public void setLabelSelectColor(int color) {
        labelSelectColor = color;
        invalidateViews();
    }

    /**
     * @param size text size of the middle label, in sp
     */
    public void setSelectTextSize(int size) {
        selectTextSize = size;
        refresh();
    }

    /**
     * @param size text size of the other labels, in sp
     */
    public void setNorTextSize(int size) {
        norTextSize = size;
        invalidateViews();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Told of the label in the middle, after a scroll settles or a setSelection call.
     */
    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    /**
     * Thrown by setWheelSize for a size that has no middle row.
     */
    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rowCount();
        }

        @Override
        public Object getItem(int row) {
            return labelAt(row);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : newRow(parent);
            if (itemHeight > 0) {
                view.getLayoutParams().height = itemHeight;
            }
            ((TextView) view.findViewById(labelViewId)).setText(labelAt(row));
            return view;
        }
    }
}
