/*
 * Keeps a four-button RadioGroup and a ViewPager in step: checking a button moves the pager to the
 * matching page, and selecting a page checks the matching button. The tabs list maps page
 * positions 0 to 3 onto buttons, so the pager must hold no more than four pages.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面导航条，控制RadioButton与ViewPager的同步显示
 *
 */
public class BTBarControl implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioGroup tabContainer;

    private RadioButton tab1, tab2, tab3, tab4;

    private ViewPager mViewPager;

    private Context context;

    private List<RadioButton> tabs = new ArrayList<RadioButton>();

    public BTBarControl(Context context, RadioGroup container, ViewPager viewPager) {
        tabContainer = container;
        this.context = context;
        mViewPager = viewPager;
        init();
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Listeners are attached before tab 1 is checked, so that initial check runs onCheckedChanged
     * and moves the pager to page 0.
     */
    private void init() {
        mViewPager.setOnPageChangeListener(this);
        tabContainer.setOnCheckedChangeListener(this);
        tab1 = (RadioButton) tabContainer.findViewById(R.id.tab_item_1);
        tab2 = (RadioButton) tabContainer.findViewById(R.id.tab_item_2);
        tab3 = (RadioButton) tabContainer.findViewById(R.id.tab_item_3);
        tab4 = (RadioButton) tabContainer.findViewById(R.id.tab_item_4);
        tabs.add(0, tab1);
        tabs.add(1, tab2);
        tabs.add(2, tab3);
        tabs.add(3, tab4);

        tabs.get(0).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Button ids map to page indexes 0 to 3; any other id leaves the page unchanged.
        if (null != mViewPager) {
            switch (checkedId) {
                case R.id.tab_item_1:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.tab_item_2:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.tab_item_3:
                    mViewPager.setCurrentItem(2);
                    break;
                case R.id.tab_item_4:
                    mViewPager.setCurrentItem(3);
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking the button runs onCheckedChanged, which asks the pager for the page it already
        // shows.
        tabs.get(position).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
