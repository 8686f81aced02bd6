/*
 * A settings row built from XML attributes: a title, an optional left icon, a bottom divider, and
 * either a switch or an arrow on the right. When the switch is shown and a CheckKey is given, its
 * state is loaded from and saved to the application's SharedPreferences under that key, so the row
 * persists its own setting. Callers can read or set the switch and the right-hand content text
 * after inflation.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;

/**
 * 设置项，自定义左侧图片icon，设置文字，是否显示底部一根线
 *
 */
public class SettingItemLL extends LinearLayout {
    private ImageView ivIcon;
    private ImageView ivArrows;
    private TextView tvTitle;
    private TextView tvContent;
    private View divider;
    private View container;

    private boolean isCheckItem = false;

    private String tag;

    private Switch check;

    private String itemTitle;

    private Drawable iconReference;

    public SettingItemLL(Context context) {
        super(context);
    }

    public SettingItemLL(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.setting_item, this);

        ivIcon = (ImageView) findViewById(R.id.iv_settng_icon);
        ivArrows = (ImageView) findViewById(R.id.iv_arrow_icon);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        divider = findViewById(R.id.divider);
        container = findViewById(R.id.ll_container);
        check = (Switch) findViewById(R.id.checkbox);
        init(context, attrs, 0);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        // The SettingItem styleable is shared with KeyIvValue and WeekDayItem.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItem, defStyle, 0);
        // 0: 开关保存用的key，1: 标题，2: 图标，3: 底部分割线，4: 是否显示开关
        itemTitle = a.getString(R.styleable.SettingItem_KeyText);
        // tag is the preference key; when it is null the switch still shows, but its state is not
        // stored.
        tag = a.getString(R.styleable.SettingItem_CheckKey);
        tvTitle.setText(itemTitle);
        if (a.hasValue(R.styleable.SettingItem_LeftIcon)) {
            // Setting this view as the drawable's callback lets animated or changing drawables
            // redraw it.
            iconReference = a.getDrawable(R.styleable.SettingItem_LeftIcon);
            iconReference.setCallback(this);
            ivIcon.setImageDrawable(iconReference);
        } else {
            ivIcon.setVisibility(GONE);
        }

        boolean hasDivider = a.getBoolean(R.styleable.SettingItem_ShowDivider, true);

        // INVISIBLE rather than GONE keeps the divider's space, so rows keep the same height
        // whether or not the line shows.
        divider.setVisibility(hasDivider ? VISIBLE : INVISIBLE);

        boolean isExistCheckBox = a.getBoolean(R.styleable.SettingItem_ShowSwitch, false);
        if (isExistCheckBox) {
            check.setVisibility(VISIBLE);
            ivArrows.setVisibility(GONE);
            if (tag != null) {
                final SharedPreferences sp = ((MApp) context.getApplicationContext()).sp;
                // A key never saved reads as false, so the switch starts off.
                boolean isCheck = sp.getBoolean(tag, false);
                check.setChecked(isCheck);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // commit writes to storage synchronously on each toggle.
                        sp.edit().putBoolean(tag, isChecked).commit();
                    }
                });
            }
        } else {
            check.setVisibility(GONE);
            ivArrows.setVisibility(VISIBLE);
        }
        // 实现在TypedArray使用后返回到池中。
        a.recycle();
    }

    public TextView getContent() {
        return tvContent;
    }

    public void setContent(String content) {
        this.tvContent.setText(content);
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public void setIvIcon(ImageView ivIcon) {
        this.ivIcon = ivIcon;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public void setTvTitle(String title) {
        this.tvTitle.setText(title);
    }

    public boolean isCheckItem() {
        return check.isChecked();
    }

    /**
     * Changing the state fires the current listener, which with a CheckKey saves the new value to
     * preferences.
     */
    public void setIsCheckItem(boolean isCheckItem) {
        check.setChecked(isCheckItem);
    }

    /**
     * CompoundButton keeps only one listener, so this replaces the preference-saving listener set
     * in init.
     */
    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener l) {
        check.setOnCheckedChangeListener(l);
    }
}
