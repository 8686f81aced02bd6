package com.alnevan.aktwear.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevan.aktwear.R;

/**
 * Clickable row with a key label on the left and its value on the right.
 */
public class KeyValueLL extends LinearLayout {

	private TextView tvKey;
	private TextView tvValue;

	public KeyValueLL(Context context) {
		super(context);
		init();
	}

	public KeyValueLL(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setClickable(true);
		LayoutInflater.from(getContext()).inflate(R.layout.key_value_ll, this);
		tvKey = (TextView) findViewById(R.id.tv_kv_key);
		tvValue = (TextView) findViewById(R.id.tv_kv_value);
	}

	public void setTvKey(String key) {
		tvKey.setText(key);
	}

	public void setValue(String value) {
		tvValue.setText(value);
	}

	/** The value shown, "" when none was set. */
	public String getVaue() {
		return tvValue.getText().toString();
	}
}
