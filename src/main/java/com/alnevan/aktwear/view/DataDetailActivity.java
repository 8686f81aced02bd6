/*
 * Shows one pager page per entry of the app's measurement list, all of the metric named by the
 * "data_type" extra, and opens on the last entry. onCreate registers the screen with MApp, builds
 * the pages in initFragment and wires the pager in initView. When MApp later reports its data
 * complete, initialDone rebuilds the pages and swaps them into the same adapter, whose item ids
 * change on every rebuild. Selecting a page sets the title to today or to the entry's date and,
 * for today's page only, points the shared BLE live-data listeners at that page. Back, from the
 * toolbar icon or the system, returns to MainActivity and finishes.
 */
package com.alnevan.aktwear.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.ui.DetailViewPager;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class DataDetailActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, MApp.OnDataInitialComplete {
    private DetailViewPager mPager;// 页卡内容
    /**
     * Pages in the same order as meaSureDataList. initFragment assigns a fresh list each time,
     * while the adapter keeps and refills the list it got first.
     */
    private ArrayList<Fragment> fragmentsList;
    private TextView title;
    private long today;
    MyFragmentPagerAdapter adapter;
    private MApp mApp;
    private DATA_TYPE dataType;
    private LinearLayout ll_top;
    Handler mHandler = new Handler();
    /**
     * Entries backing the pages, index for index with fragmentsList; onPageSelected reads the
     * entry at the selected position.
     */
    List<MeaSureData> meaSureDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are built anew from the app's data below. The saved ones are not handed back,
        // as their classes have no empty constructor to rebuild them with.
        super.onCreate(null);
        today = DateUtil.getToadyStartTime();
        mApp = (MApp) getApplication();
        // When the intent carries no data_type, -1 is passed on to DATA_TYPE.getInstance.
        dataType = DATA_TYPE.getInstance(getIntent().getIntExtra("data_type", -1));
        setContentView(R.layout.activity_data_detail);
        findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.backToActivity(DataDetailActivity.this, MainActivity.class);
                finish();
            }
        });
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        mApp.setInitialComplete(this);
        meaSureDataList = mApp.getMeaSureDataList();
        // Must run before initView, which hands fragmentsList to the adapter.
        initFragment();
        initView();
    }

    /**
     * Builds one page per measurement entry and picks the fragment class by dataType: sport pages
     * for step, distance and calories, BH pages for blood oxygen and heart rate, sleep pages for
     * sleep. The header background is set inside the loop, so it is set once per entry to the same
     * drawable, and not at all when the list is empty.
     */
    public void initFragment() {
        fragmentsList = new ArrayList<Fragment>();
        for (int i = 0; i < meaSureDataList.size(); i++) {
            Fragment page = null;
            switch (dataType) {
                case STEP:
                    ll_top.setBackground(getResources().getDrawable(R.drawable.bg_step_detail));
                    page = DataDetailSportFragment.newInstance(DATA_TYPE.STEP, meaSureDataList.get(i));
                    break;
                case DISTANCE:
                    ll_top.setBackground(getResources().getDrawable(R.drawable.bg_distance_detail));
                    page = DataDetailSportFragment.newInstance(DATA_TYPE.DISTANCE, meaSureDataList.get(i));
                    break;
                case CALORIES:
                    ll_top.setBackground(getResources().getDrawable(R.drawable.bg_calories_detail));
                    page = DataDetailSportFragment.newInstance(DATA_TYPE.CALORIES, meaSureDataList.get(i));
                    break;
                case BLOOD_OXYGEN:
                    ll_top.setBackground(getResources().getDrawable(R.drawable.bg_blood_oxygen_detail));
                    page = DataDetailBHFragment.newInstance(DATA_TYPE.BLOOD_OXYGEN, meaSureDataList.get(i));
                    // Each new BH page is made the HrBo listener, so after the loop the last page,
                    // the one the pager opens on, holds it.
                    mApp.getsBle().setHrBoListener((DataDetailBHFragment) page);
                    break;
                case HEART_RATE:
                    ll_top.setBackground(getResources().getDrawable(R.drawable.bg_heart_rate_detail));
                    page = DataDetailBHFragment.newInstance(DATA_TYPE.HEART_RATE, meaSureDataList.get(i));
                    mApp.getsBle().setHrBoListener((DataDetailBHFragment) page);
                    break;
                case SLEEP:
                    ll_top.setBackground(getResources().getDrawable(R.drawable.bg_sleep_detail));
                    page = DataDetailSleepFragment.newInstance(DATA_TYPE.SLEEP, meaSureDataList.get(i));
                    break;
                default:
                    break;
            }
            fragmentsList.add(page);
        }
    }

    /**
     * 初始化 ViewPager
     */
    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.today));
        mPager = (DetailViewPager) findViewById(R.id.vPager);
        mPager.setOnPageChangeListener(this);
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);
        mPager.setAdapter(adapter);
        // Posted to run 50 ms later on the main thread, after setAdapter, and jumps to the newest
        // entry; with 7 entries that is index 6.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPager.setCurrentItem(meaSureDataList.size() - 1);
            }
        }, 50);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Calls updateDate on the entry before reading its date. For a page of today it also
     * re-registers that page as the BLE listener: as HrBo listener for a blood-oxygen or
     * heart-rate BH page, as data-change listener for a sport page. Pages of other days leave the
     * listeners as they are.
     */
    @Override
    public void onPageSelected(int position) {
        MeaSureData data = meaSureDataList.get(position);
        data.updateDate();
        long calendar = data.getlDate();
        if (DateUtil.isToday(calendar)) {// 当前是今天
            title.setText(getString(R.string.today));
            Fragment fragment = fragmentsList.get(position);
            if (fragment instanceof DataDetailBHFragment) {
                switch (((DataDetailBHFragment) fragment).getType()) {
                    case BLOOD_OXYGEN:
                        mApp.getsBle().setHrBoListener((DataDetailBHFragment) fragment);
                        break;
                    case HEART_RATE:
                        mApp.getsBle().setHrBoListener((DataDetailBHFragment) fragment);
                        break;
                    default:
                        break;
                }
            }
            if (fragment instanceof DataDetailSportFragment) {
                mApp.getsBle().setOnDataChangeListener((DataDetailSportFragment) fragment);
            }
        } else {
            // A day other than today is titled with its date in yyyy-MM-dd form.
            title.setText(DateUtil.getSpecifyDateStr(calendar, "yyyy-MM-dd"));
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 定义适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;
        /** Counts the rebuilds, so rebuilt pages get item ids of their own. */
        private int pass;

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragmentsList.get(arg0);
        }

        /**
         * FragmentPagerAdapter tags each page in the FragmentManager by this id, and it reuses a
         * page found under that tag instead of calling getItem. Putting pass in the upper 32 bits
         * gives rebuilt pages new tags: pass 1 with position 3 yields 4294967299, not 3.
         */
        @Override
        public long getItemId(int position) {
            return ((long) pass << 32) + position;
        }

        @Override
        public int getItemPosition(Object object) {
            // notifyDataSetChanged comes only from updateData, which replaces every page, so the
            // attached pages give way to the rebuilt ones.
            return POSITION_NONE;
        }

        /**
         * The argument must be a different list from the adapter's own, because clear() runs
         * before the copy; initFragment's fresh list meets this. pass is raised first, so the
         * pages set up after the notify get new ids.
         */
        public void updateData(ArrayList<Fragment> fragmentsList) {
            pass++;
            this.fragmentsList.clear();
            for (Fragment fragment : fragmentsList) {
                this.fragmentsList.add(fragment);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void initialDone() {
        // Rebuilds the pages from the app's now-complete data and pushes them into the existing
        // adapter. MApp calls this on its loader thread, so the views are touched on the main
        // thread, and only while this screen is open: MApp keeps it as listener after it closed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initFragment();
                    adapter.updateData(fragmentsList);
                    // Opens on the last entry as initView does, and points the title and the
                    // live-data listeners at the rebuilt page shown.
                    mPager.setCurrentItem(meaSureDataList.size() - 1);
                    // Called directly because setCurrentItem reports no selection when the pager
                    // already sits on that index.
                    onPageSelected(mPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super, returns to MainActivity through ActivityUtil, as the toolbar back icon
        // does.
        ActivityUtil.backToActivity(this, MainActivity.class);
        finish();
    }

}
