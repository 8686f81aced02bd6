/*
 * Shows the splash layout, fades its root view from half to full opacity, and after a two-second
 * delay posted from onCreate opens the next screen. The choice reads "current_user" from the
 * private "ANKATER" preferences. With no user id, the application's IS_FIRST_LOGIN flag picks the
 * guide or the login screen. With an id, MApp's user info decides between login and the main
 * screen. JPush is told of each resume and pause.
 */
package com.alnevan.aktwear.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;

import cn.jpush.android.api.JPushInterface;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.DiagnoseAdviceDaoImp;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.guide.GuideActivity;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.DateUtil;

public class SplashActivity extends Activity{
	private static final String TAG = "SplashActivity";
	private MApp mApp;
	private SharedPreferences sp; 
	View rootView;
	
	/**
	 * Preference key that testHealthAdvice sets to true after it writes its sample advice rows.
	 */
	private static final String IS_INSERT_DEBUG = "is_debug_insert";
	
	/**
	 * Passed with the current time to DateUtil.isUsable in onCreate.
	 */
	private int year = 2015;
	private int month = 10;
	private int day = 15;
	/**
	 * Static and false, so onCreate writes the sample advice rows only if this flag is changed in
	 * code.
	 */
	private static boolean isDiagnoseAdviceTest = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		// Two preference stores are read: this one for "current_user", and mApp.sp for
		// IS_FIRST_LOGIN.
		sp = getSharedPreferences("ANKATER", Activity.MODE_PRIVATE);
		mApp = (MApp) this.getApplication();
		rootView = findViewById(R.id.rootView);
		
		if(isDiagnoseAdviceTest){
			testHealthAdvice();
		}
		
		DateUtil.isUsable(System.currentTimeMillis(), year, month, day);
		
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back during the delay has left the app: no next screen is opened then.
				if(isFinishing()){
					return;
				}
				// Routing example: no stored user and no IS_FIRST_LOGIN value (default true) leads
				// to the guide. The flag stored as false leads to login. A user id whose MApp user
				// info is null also leads to login.
				String userID = sp.getString("current_user", null);
				if(userID==null){
					boolean isFirst = mApp.sp.getBoolean("IS_FIRST_LOGIN", true);
					if(!isFirst){
						ActivityUtil.goToActivity(SplashActivity.this, LoginActivity.class);
					}else{
						ActivityUtil.goToActivity(SplashActivity.this, GuideActivity.class);
					}
				}else{
					UserInfo user = mApp.getUserInfo();
					if(user == null){
						ActivityUtil.goToActivity(SplashActivity.this, LoginActivity.class);
					}else{
						ActivityUtil.goToActivity(SplashActivity.this, MainActivity.class);
					}
				}
				// Finishing removes the splash from the back stack, so Back on the next screen
				// does not return here.
				finish();
			}
		}, 2000);
		
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		
		// Restarts on every resume, and its 2000 ms length matches the routing delay posted in
		// onCreate.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1);
        aa.setDuration(2000);

        rootView.setAnimation(aa);
        rootView.startAnimation(aa);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * Writes four DiagnoseAdvice rows with the same timestamp and level codes "3", "2", "2" and
	 * "1", passing the strings as given. It then commits IS_INSERT_DEBUG synchronously.
	 */
	public void testHealthAdvice(){
		String hrl = new String("您的心率低于正常水平，如长期处于低水平，可能是身体健康状况出现异常，请及时与专业人士联系，以确保您的健康。(本信息仅作提示与参考，不能作为就医依据，请慎重)");
		String hrh = new String("您的心率高于正常水平，如长期处于高水平，可能是身体健康状况出现异常，请及时与专业人士联系，以确保您的健康。(本信息仅作提示与参考，不能作为就医依据，请慎重))");
		String bol = "您的血氧饱和度低于正常水平，如长期处于低水平，可能是身体健康状况出现异常，请及时与专业人士联系，以确保您的健康。(本信息仅作提示与参考，不能作为就医依据，请慎重)";
		String sportl = "您的运动距离低于医学运动距离标准，为了更健康的你，加油哦！！。(本信息仅作提示与参考，不能作为就医依据，请慎重)";
		
		DiagnoseAdviceDaoImp dao = new DiagnoseAdviceDaoImp(this);
		dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "5000m", "3", "运动距离未达标", sportl));
		dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "60bmp", "2", "心率值偏低", hrl));
		dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "80bmp", "2", "心率值偏高", hrh));
		dao.insert(DiagnoseAdvice.getTestInstance("2015-10-20 14:00", "89%", "1", "血氧值偏低", bol));
		sp.edit().putBoolean(IS_INSERT_DEBUG, true).commit();
	}
}
