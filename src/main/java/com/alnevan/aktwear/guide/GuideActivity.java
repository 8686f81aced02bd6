package com.alnevan.aktwear.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.view.LoginActivity;

/**
 * First-run guide: one page with a short text and an enter button. Entering records that the guide
 * was seen (IS_FIRST_LOGIN false in "ANKATER", which SplashActivity reads) and opens the login
 * screen.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		findViewById(R.id.guide_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	private void enter() {
		getSharedPreferences("ANKATER", MODE_PRIVATE).edit()
				.putBoolean(Const.IS_FIRST_LOGIN, false).commit();
		ActivityUtil.goToActivity(this, LoginActivity.class);
		finish();
	}
}
