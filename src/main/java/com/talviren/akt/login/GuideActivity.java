/*
 * Shows a four-page intro pager with one indicator dot per page and opens LoginActivity from the
 * enter button. initWidget writes the first-open flag, builds the fragment list, sets the adapter,
 * adds the dots and registers the page listener. The list must be filled before addDots and the
 * listener run, because both read its size. currentPosition is shared with the listener so it
 * knows which dot to switch back when the page changes.
 */
package com.talviren.akt.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.util.PreferenceStore;
import com.talviren.akt.type.MyBoolean;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * <p>
 *     引导界面
 * </p>
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    @ViewInject(R.id.viewapger)
    ViewPager viewPager;
    @ViewInject(R.id.dotLayout)
    LinearLayout dotLayout;
    @ViewInject(R.id.enter_tv)
    TextView enterTv;

    /**
     * This is the index of the page whose dot is highlighted. It starts at 0 to match the first
     * dot, which addDots marks.
     */
    private int currentPosition = 0;
    private List<Fragment> fragments=null;
    private GuidePagerAdapter pagerAdapter =null;

    /**
     * The adapter serves pages straight from the list it is given, and its count is that list's
     * size, so adding a fragment to the list adds a page.
     */
    public class GuidePagerAdapter extends FragmentPagerAdapter{
        private List<Fragment> fragments;

        public GuidePagerAdapter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }

    /**
     * The target is started with a slide animation and this activity finishes, so pressing back
     * from the target does not come back to the guide.
     */
    private void navigateTo(Class className){
        Intent intent = new Intent();
        intent.setClass(this,className);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        finish();
    }

    @Event(R.id.enter_tv)
    private void enterEvent(View view){
        navigateTo(LoginActivity.class);
    }

    /**
     * Dot size and spacing are fractions of the dot row's layout height. With a height of 40 px,
     * each dot is 28 px square with an 8 px margin on each side. This relies on the layout giving
     * that row a fixed pixel height.
     */
    private void addDots(){
        //添加导航点
        int dotSize = (int)(dotLayout.getLayoutParams().height*0.7);//圆点大小
        int dotPadding = (int)(dotLayout.getLayoutParams().height*0.2);//圆点左右边距
        LinearLayout.LayoutParams dotLayoutParams=new LinearLayout.LayoutParams(dotSize,dotSize);
        dotLayoutParams.setMargins(dotPadding,0,dotPadding,0);
        for(int i=0;i<fragments.size();i++){
            View dotView = new View(this);
            dotView.setLayoutParams(dotLayoutParams);
            dotView.setBackgroundResource(R.drawable.dot_selected);
            dotLayout.addView(dotView);
        }
        // Every dot starts as dot_selected and only the first is switched to dot_normal, so in
        // this code dot_normal marks the current page. This needs at least one fragment; otherwise
        // getChildAt(0) is null.
        View firstDot = dotLayout.getChildAt(0);
        firstDot.setBackgroundResource(R.drawable.dot_normal);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        //设置已经打开过APP
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this);
        // The flag is written as soon as the guide is built, before the user swipes or taps enter.
        preferenceStore.put("com.talviren.akt.SHARE_FIRST_OPEN",MyBoolean.YES.getValues());//存在sharepreference中
        //初始化View
        fragments=new ArrayList<>();
        fragments.add(new GuideFragmentOne());
        fragments.add(new GuideFragmentTwo());
        fragments.add(new GuideFragmentThree());
        fragments.add(new GuideFragmentFour());
        // The adapter keeps a reference to the same list that addDots and the listener read, so
        // all three agree on the page count.
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // This must come after the list is filled, since it adds one dot per fragment.
        addDots();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //处理圆点
                //查找position板块对应的圆点
                View dot = dotLayout.getChildAt(position);
                if(dot!=null){
                    dot.setBackgroundResource(R.drawable.dot_normal);
                }
                //查找原来已经选中的圆点
                dot = dotLayout.getChildAt(currentPosition);
                if(dot!=null){
                    dot.setBackgroundResource(R.drawable.dot_selected);
                }
                //处理当前版块
                currentPosition = position;
                //控制进入按钮
                if(position==fragments.size()-1){
                    enterTv.setVisibility(View.VISIBLE);
                }else{
                    enterTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
