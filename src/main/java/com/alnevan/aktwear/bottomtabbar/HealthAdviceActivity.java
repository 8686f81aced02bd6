/*
 * Shows one health advice handed over in the launching Intent under the "advice" key: its time,
 * summary, a type icon, its value and its detailed text. onCreate reads that extra before calling
 * initView, because initView reads every field from it. Both exits, the toolbar's left icon and
 * the back key, build the same Intent for MainActivity carrying CURRENT_PAGE 1, pass it to
 * ActivityUtil.backToActivity and then finish this activity.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.Diagnose;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.view.BaseActivity;

/**
 * 每条健康建议的页面
 * 
 */
public class HealthAdviceActivity extends BaseActivity {

	private TextView tvTime, tvGeneral;
	private ImageView pic;
	private TextView result, diagnoseAdvice;
	private DiagnoseAdvice advice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_advice);
		this.findViewById(R.id.iv_left_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HealthAdviceActivity.this,
								MainActivity.class);
						// The back-key handler sends the same page value, so both exits return
						// MainActivity to the same page.
						intent.putExtra("CURRENT_PAGE", 1);
						ActivityUtil.backToActivity(HealthAdviceActivity.this,
								intent);
						HealthAdviceActivity.this.finish();
					}
				});
		// This must run before initView, which reads the advice's fields.
		advice = getIntent().getParcelableExtra("advice");
		initView();
	}

	private void initView() {
		// Time, summary and icon sit inside the advice_item container and use the same ids as the
		// list rows, so they are looked up within it.
		tvTime = (TextView) findViewById(R.id.advice_item).findViewById(
				R.id.tv_time);
		tvGeneral = (TextView) findViewById(R.id.advice_item).findViewById(
				R.id.tv_general);
		pic = (ImageView) findViewById(R.id.advice_item).findViewById(R.id.iv);
		result = (TextView) findViewById(R.id.tv_result);
		diagnoseAdvice = (TextView) findViewById(R.id.tv_advice);
		tvTime.setText(advice.getTime());
		tvGeneral.setText(advice.getGeneral());
		String diagnoseType = advice.getDiagnoseType();
		// The type is stored as a string and parsed with Integer.valueOf, which throws on
		// non-numeric text. SPORT and STEP share the step icon, and any other type keeps the
		// layout's default image.
		switch (Diagnose.DIAGNOSE_TYPE.getInstance(Integer.valueOf(diagnoseType))) {
		case SPORT:
			pic.setImageDrawable(getResources().getDrawable(R.mipmap.step));
			break;
		case HEART_RATE:
			pic.setImageDrawable(getResources().getDrawable(R.mipmap.heart_rate));
			break;
		case BLOOD_OXYGEN:
			pic.setImageDrawable(getResources().getDrawable(R.mipmap.oxygen));
			break;
		case STEP:
			pic.setImageDrawable(getResources().getDrawable(R.mipmap.step));
			break;
		case DISTANCE:
			pic.setImageDrawable(getResources().getDrawable(R.mipmap.distance));
			break;
		default:
			break;
		}

		result.setText(advice.getValue());
		diagnoseAdvice.setText(advice.getDetail());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(HealthAdviceActivity.this, MainActivity.class);
		intent.putExtra("CURRENT_PAGE", 1);
		ActivityUtil.backToActivity(HealthAdviceActivity.this, intent);
		HealthAdviceActivity.this.finish();
	}
	

}
