/*
 * Inflates a row layout into this LinearLayout and finds its label, check box and divider. A click
 * on the row itself flips the check box. The label text and the divider's visibility come from the
 * SettingItem styled attributes. isChecked and setChecked pass straight through to the check box.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevan.aktwear.R;

public class WeekDayItem extends LinearLayout {
    private TextView tvKey;
    private CheckBox cb_sun;
    private View divider;

    private String strKey;

    /**
     * Builds the row as the XML constructor does, with no attributes: no label, divider shown.
     */
    public WeekDayItem(Context context) {
        this(context, null);
    }

    public WeekDayItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children, so the findViewById lookups
        // below must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.week_day_item, this);
        tvKey = (TextView) findViewById(R.id.tv_key);
        cb_sun = (CheckBox) findViewById(R.id.cb_sun);
        divider = findViewById(R.id.divider);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_sun.setChecked(!cb_sun.isChecked());
            }
        });

        // Runs after the lookups because it writes to tvKey and divider.
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.SettingItem, defStyle, 0);

        // strKey stays null when the KeyText attribute is absent.
        strKey = typedArray.getString(R.styleable.SettingItem_KeyText);

        tvKey.setText(strKey);

        // Shown unless ShowDivider is false; INVISIBLE keeps the divider's space in the layout.
        divider.setVisibility(typedArray.getBoolean(R.styleable.SettingItem_ShowDivider, true) ? View.VISIBLE : View.INVISIBLE);

        typedArray.recycle();
    }

    public boolean isChecked() {
        return cb_sun.isChecked();
    }

    public void setChecked(boolean isChecked) {
        cb_sun.setChecked(isChecked);
    }
}
