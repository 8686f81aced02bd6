/*
 * Hosts four tab fragments (home, health advice, ranking and settings) in a pager with swiping
 * turned off, and hands the radio tab bar and the pager to BTBarControl. On creation it makes sure
 * the app has a current device: it restores the device from the saved address through the DAO, or
 * opens model selection when there is no address or no matching record. The starting page comes
 * from the "CURRENT_PAGE" extra. The anti-lost feature is then started or stopped to match the
 * saved preference.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.Service4Ble;
import com.alnevan.aktwear.db.dao.DeviceInfoDaoImp;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.ui.BTBarControl;
import com.alnevan.aktwear.ui.DetailViewPager;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.view.WatchModelSelectActivity;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {

    private int currentPage = 0;

    private ArrayList<Fragment> fragmentsList;
    private DetailViewPager mPager;
    private RelativeLayout ll_top;
    private DeviceInfoDaoImp deviceDao;
    private MApp mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mApp = (MApp) getApplication();
        deviceDao = new DeviceInfoDaoImp(this);
        if (mApp.getDevice() == null) {
            String address = mApp.sp.getString("device_address", null);
            if (address != null) {
                DeviceInfo device = deviceDao.getDeviceInfoByAddress(address);
                if (device == null) {
                    // Model selection is opened, but this activity is not finished, so it still
                    // builds its pages.
                    ActivityUtil.goToActivity(this, WatchModelSelectActivity.class);
                } else {
                    mApp.setDevice(device);
                }
            } else {
                ActivityUtil.goToActivity(this, WatchModelSelectActivity.class);
            }
        }
        // There are four pages with indices 0 to 3, so any larger value falls back to the home
        // page.
        currentPage = getIntent().getIntExtra("CURRENT_PAGE", 0);
        if (currentPage > 3) {
            currentPage = 0;
        }
        initView();
        initAntiLost();
        // Skipped, as initAntiLost does, while the service is not bound yet.
        if (mApp.getsBle() != null) {
            mApp.getsBle().mStartForeground();
        }
    }

    public void initAntiLost() {
        Service4Ble serivce = mApp.getsBle();
        if (serivce != null) {
            // The preference defaults to false, so anti-lost is stopped unless it was switched on.
            if (mApp.sp.getBoolean("ANTI_LOST_STATUS", false)) {
                serivce.startAntiLost();
            } else {
                serivce.stopAntiLost();
            }
        }
    }

    private void initView() {
        ll_top = (RelativeLayout) findViewById(R.id.ll_top);
        mPager = (DetailViewPager) findViewById(R.id.vPager);
        //禁止滑动
        mPager.setPagingEnabled(false);

        fragmentsList = new ArrayList<Fragment>();

        Fragment fHome = HomeFragment.newInstance();
        Fragment fAdvice = HealthAdviceFragment.newInstance();
        Fragment fRanking = RankingFragment.newInstance();
        Fragment fSetting = SettingFragment.newInstance();

        fragmentsList.add(fHome);
        fragmentsList.add(fAdvice);
        fragmentsList.add(fRanking);
        fragmentsList.add(fSetting);

        RadioGroup tab = (RadioGroup) findViewById(R.id.mTab_bar);
        new BTBarControl(this, tab, mPager);

        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(currentPage);
        // The limit counts pages on each side of the current one, so with four pages every
        // fragment keeps its view, and switching tabs never calls HomeFragment's onDestroyView.
        mPager.setOffscreenPageLimit(4);
    }

    /**
     * Only back counts. A second back press within exitTime of the first finishes the activity;
     * otherwise a toast asks for another press. Returns false, so the event is never reported as
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - t1 < exitTime)) {
                finish();
                t1 = 0;
            } else {
                t1 = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.touch_again_exit), Toast.LENGTH_LONG).show();
            }
        }
        return false;
    }

    /**
     * A window of 3000 ms. t1 starts at 0, so the first press always shows the toast. If presses
     * come at 0 ms and 2500 ms, the activity finishes. If the second comes at 3500 ms, the toast
     * shows again and t1 restarts from that press.
     */
    long exitTime = 3 * 1000;
    long t1 = 0;

    /**
     * Returns the fragments from the list passed in, in order, so each position matches a tab
     * index and the same instances are always returned.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragmentsList;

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

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
