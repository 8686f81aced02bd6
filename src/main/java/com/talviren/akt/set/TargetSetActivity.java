/*
 * Lets the user set daily step, calorie and distance goals on three rulers and saves every change
 * right away. onInit loads the stored user through UserManager and closes the screen if there is
 * none. It then fills each goal, replacing a stored -1 with a default, and shows it in its text
 * view. Each ruler starts at that goal, and its listener updates the label and the user and saves
 * the user again. The back icon calls goBack.
 */
package com.talviren.akt.set;

import android.view.View;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.view.DecimalScaleRulerView;
import com.alnevan.aktwear.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 目标设置
 */
@ContentView(R.layout.activity_target_set)
public class TargetSetActivity extends BaseActivity {
    @ViewInject(R.id.step_ruler)
    DecimalScaleRulerView stepRuler;
    @ViewInject(R.id.cal_ruler)
    DecimalScaleRulerView calRuler;
    @ViewInject(R.id.distance_ruler)
    DecimalScaleRulerView distanceRuler;


    @ViewInject(R.id.step_count_tv)
    TextView stepCountTv;
    @ViewInject(R.id.cal_tv)
    TextView calTv;
    @ViewInject(R.id.distance_tv)
    TextView distanceTv;
    /**
     * Defaults used when the stored goal is -1; onInit overwrites them before any ruler is set up.
     */
    private int tarStep = 8000;
    private int tarDistance = 4100;
    private int tarCal = 300;
    private UserManager userManager = null;
    private UserDto user = null;

    @Override
    public void onInit() {
        super.onInit();

        userManager = new UserManager(this);

        user = userManager.getUser();

        // Returning here keeps the ruler listeners, which write into user, from ever being
        // attached without a user.
        if (user == null) {
            finish();
            return;
        }

        tarStep = user.getTarStep();
        // -1 marks an unset goal, so a user who never chose one starts at 8000 steps.
        if (tarStep == -1) {
            tarStep = 8000;
        }
        stepCountTv.setText(tarStep + "");

        tarDistance = user.getTarDistance();
        if (tarDistance == -1) {
            tarDistance = 4100;
        }
        distanceTv.setText(tarDistance + "");

        tarCal = user.getTarCal();
        if (tarCal == -1) {
            tarCal = 300;
        }
        calTv.setText(tarCal + "");


        stepRuler.setParam(10, 32, 24, 14, 9, 12);
        // Each ruler gets the stored goal first, then numbers that differ per ruler: 0, 100000,
        // 1000 here, and 0, 10000, 100 for calories.
        stepRuler.initViewParam(tarStep, 0, 100000, 1000);

        stepRuler.setValueChangeListener(new DecimalScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The float is truncated, not rounded, so 8499.7 shows and saves as 8499, and
                // every callback triggers its own saveUser call.
                stepCountTv.setText(((int) value) + "");
                user.setTarStep((int) value);
                userManager.saveUser(user);
            }
        });

        calRuler.setParam(10, 32, 24, 14, 9, 12);

        calRuler.initViewParam(tarCal, 0, 10000, 100);

        calRuler.setValueChangeListener(new DecimalScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                calTv.setText(((int) value) + "");
                user.setTarCal((int) value);
                userManager.saveUser(user);
            }
        });

        distanceRuler.setParam(10, 32, 24, 14, 9, 12);
        distanceRuler.initViewParam(tarDistance, 0, 100000, 500);
        distanceRuler.setValueChangeListener(new DecimalScaleRulerView.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                distanceTv.setText(((int) value) + "");
                user.setTarDistance((int) value);
                userManager.saveUser(user);
            }
        });
    }

    @Event(R.id.iv_opt)
    private void onBackEvent(View view) {
        goBack();
    }

}
