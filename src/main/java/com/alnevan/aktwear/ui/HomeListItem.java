/*
 * Shows one home-screen summary card whose layout holds three sections (sport, blood oxygen with
 * heart rate, and sleep), all hidden at first. setItemObject picks a section from the item's type,
 * makes it visible and fills it from the HomeListItemObject. Types 2 and 3 share the oxygen and
 * heart-rate section and differ only in the number's suffix. Child views are looked up lazily and
 * cached in fields, and the oxygen and heart-rate section reads and stops the heart-rate check
 * through the application's BLE object.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeListItem extends RelativeLayout {
    public Logger logger=LoggerFactory.getLogger("HomeListItem");
    private HomeListItemObject itemObject;
    private MApp mApp;
    private Context context;
    private Drawable icDrawable;
    private ImageView ic;
    private TextView tvNumber;
    private TextView tvTarget;
    private TextView tvUnit;
    private TextView date;
    private ProgressBar sportProgress;
    private RelativeLayout boAndHr;
    private RelativeLayout sport;
    private RelativeLayout sleep;

    //心血氧更新控件
    private View updatePic;
    private View updatePro;

    public HomeListItem(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The application context must be an MApp; the cast gives access to BLE state and to date
        // and sleep-quality formatting.
        mApp = (MApp) context.getApplicationContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_list, this);
        sport = (RelativeLayout) view.findViewById(R.id.sport);
        boAndHr = (RelativeLayout) view.findViewById(R.id.bloodAndHeartRate);
        sleep = (RelativeLayout) view.findViewById(R.id.sleep);
        ic = (ImageView) view.findViewById(R.id.icon);
        // Sections are hidden only here; setItemObject makes one visible and does not hide the
        // others.
        sport.setVisibility(GONE);
        boAndHr.setVisibility(GONE);
        sleep.setVisibility(GONE);
    }

    public HomeListItemObject getItemObject() {
        return itemObject;
    }

    public void setItemObject(Context context, HomeListItemObject homeListItem) {
        // A null context makes the call a no-op and keeps the previous item and views. A type
        // outside 1 to 4 sets only the icon.
        if (context == null) return;
        this.context = context;
        this.itemObject = homeListItem;
        int type = itemObject.getType();
        ic.setImageResource(itemObject.getIcon());
        switch (type) {
            case 1:   //运动
                sport.setVisibility(VISIBLE);
                sportView(sport);
                break;
            case 2:   //心血氧
                boAndHr.setVisibility(VISIBLE);
                boAndHrView(boAndHr);
                break;
            case 3:   //心血氧
                boAndHr.setVisibility(VISIBLE);
                boAndHrView(boAndHr);
                break;
            case 4:   //睡眠
                sleep.setVisibility(VISIBLE);
                sleepView(sleep);
                break;
        }
    }

    /**
     * tvNumber, tvUnit, tvTarget and sportProgress are found once and reused. The bar's maximum is
     * the target and its progress the current value, e.g. target 10000 and progress 2500 fill a
     * quarter. An icon other than step, calorie or distance leaves the bar's drawable as it was.
     */
    private synchronized void sportView(final RelativeLayout sportItem) {
        if (tvNumber == null) tvNumber = (TextView) sportItem.findViewById(R.id.number);
        if (tvUnit == null) tvUnit = (TextView) sportItem.findViewById(R.id.unit);
        if (tvTarget == null) tvTarget = (TextView) sportItem.findViewById(R.id.target);
        if (sportProgress == null) sportProgress = (ProgressBar) sportItem.findViewById(R.id.progress);
        tvNumber.setText(itemObject.getProgress()+"");
        tvNumber.setTextColor(getResources().getColor(itemObject.getColor()));
        tvUnit.setText(itemObject.getUnit());
        tvTarget.setText(itemObject.getTarget()+"");
        switch (itemObject.getIcon()) {
            case R.mipmap.step:
                sportProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_step));
                break;
            case R.mipmap.calorie:
                sportProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_calories));
                break;
            case R.mipmap.distance:
                sportProgress.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color_distance));
                break;
        }
        sportProgress.setMax(itemObject.getTarget());
        sportProgress.setProgress(itemObject.getProgress());
        logger.debug("item setting {}",itemObject.toString());
    }

    private void boAndHrView(RelativeLayout boAndHrItem) {
        if (context == null) return;
        // tvNumber is shared with the other sections, so it is only looked up here if no section
        // has set it yet.
        if (tvNumber == null) tvNumber = (TextView) boAndHrItem.findViewById(R.id.number);
        if (date == null) date = (TextView) boAndHrItem.findViewById(R.id.date);
        // The click listener is attached once, when the progress view is first found. A click
        // stops the heart-rate check only while one is running.
        if(updatePro==null){
            updatePro=boAndHrItem.findViewById(R.id.update_progress);
            updatePro.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(mApp.getsBle().isHrBoChecking()){
                        mApp.getsBle().stopCheckHeartRate();
                        isChecking(false);
                    }
                }});
        }
        isChecking(mApp.getsBle().isHrBoChecking());
        tvNumber.setTextColor(context.getResources().getColor(itemObject.getColor()));
        int progress=itemObject.getPercentValue();
        // Type 2 shows the percent value followed by "%"; type 3 shows it followed by the
        // heart-rate unit string, e.g. 72 then that unit.
        if(itemObject.getType()==2){
            tvNumber.setText(progress+"%");
        }else if(itemObject.getType()==3){
            tvNumber.setText(progress+context.getString(R.string.unit_bmp));
        }
        date.setText(context.getString(R.string.latest_update_time) + mApp.formatDateTime(itemObject.getUpdateTime()));
    }
    
    /**
     *开关心血氧更新按钮 
     */
    public void isChecking(boolean isCheck){
        // Nothing changes while updatePic is null. Otherwise the picture and the progress view are
        // shown one at a time, the progress view while a check runs.
        if(updatePic!=null){
            if(isCheck){
                updatePic.setVisibility(View.GONE);
                updatePro.setVisibility(View.VISIBLE);
            }else{
                updatePic.setVisibility(View.VISIBLE);
                updatePro.setVisibility(View.GONE);
            }
        }
    }

    private void sleepView(RelativeLayout sleepItem) {
        if (context == null) return;
        // Unlike the other sections, the number and date views are looked up again on every call
        // and replace the cached fields.
        tvNumber = (TextView) sleepItem.findViewById(R.id.number);
        tvNumber.setTextColor(context.getResources().getColor(itemObject.getColor()));
        int sleepTime=itemObject.getSleepTime();
        // sleepTime is in minutes: 445 gives 7 hours and 25 minutes, shown as 7, the hour unit,
        // 25, the minute unit.
        int hour= sleepTime/60;
        int min= sleepTime %60;
        String unitHour=context.getString(R.string.unit_hour);
        String unitMin=context.getString(R.string.unit_min);
        tvNumber.setText(hour+unitHour+min+unitMin);
        date = (TextView) sleepItem.findViewById(R.id.update_date);
        date.setText(context.getString(R.string.latest_update_time) + mApp.formatDateTime(itemObject.getUpdateTime()));
        TextView sleepRate=(TextView) sleepItem.findViewById(R.id.sleep_rate);
        // The quality text comes from MApp and is computed from the same minute count.
        sleepRate.setText(mApp.getSleepQuality(sleepTime));
    }
	
	
		}
