/*
 * A settings row with a title taken from the SettingItem styleable's KeyText attribute, and an
 * image button that shows a selection mark whenever its value is non-zero.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnevan.aktwear.R;

public class KeyIvValue extends LinearLayout {

	private TextView tvKey;
	private ImageButton tvValue;
	RelativeLayout rl;
	private String strKey;
	@SuppressWarnings("unused")
	private int value;

	public KeyIvValue(Context context) {
		super(context);
	}

	/**
	 * Views are inflated and found before init, since init writes the title into tvKey.
	 */
	public KeyIvValue(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.key_iv_value, this);
		
		tvKey = (TextView) findViewById(R.id.tv_key);
		tvValue = (ImageButton) findViewById(R.id.ib_value);
		rl=(RelativeLayout) findViewById(R.id.rl12);
		init(attrs, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Reads the title from the shared SettingItem styleable.
		final TypedArray a = getContext().obtainStyledAttributes(attrs,R.styleable.SettingItem, defStyle, 0);
		strKey= a.getString(R.styleable.SettingItem_KeyText);
		
		tvKey.setText(strKey);
		// 实现在TypedArray使用后返回到池中。
		a.recycle();
	}
	
	public void setValue(int value){
		this.value=value;
		// Zero clears the image; any other value, positive or negative, shows the select icon.
		if(value==0){
			tvValue.setImageDrawable(null);
		}else{
			
			tvValue.setImageDrawable(getResources().getDrawable(R.mipmap.select_icon));
		}
	}
	
	public void setKey(String key){
		tvKey.setText(key);
		
	}
	
	/**
	 * r is a drawable resource id, and it is applied to the inner RelativeLayout rather than to
	 * this view.
	 */
	public void setBackground(int r){
		rl.setBackground(getResources().getDrawable(r));
	}
}
