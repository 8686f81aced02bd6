/*
 * Lets the user reset a password by phone number: it asks the server for an auth code, then sends
 * phone, new password and code as a JSON command through volleyRequest from the parent class.
 * onServerResponse parses each reply and branches on the command and its status. A successful code
 * request starts a 60-second countdown on a background thread that posts button updates to the
 * main thread through mHandler. A successful reset returns to LoginActivity and finishes this
 * screen.
 */
package com.alnevan.aktwear.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.TelNumberCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The parent class supplies pd, volleyRequest, showToast and the two server callbacks overridden
 * below.
 */
public class ForgetPasswordActivity extends HttRequestActivity {
	public Logger logger = LoggerFactory.getLogger(ForgetPasswordActivity.class
			.getName());

	private EditText phone, pwd, pwdConfirm, etAuthCode;
	private Button btnAuthCode;

	private String phoneNum, password;

	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it from
	 * the countdown thread run where views may be touched.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initTitle();
		initUI();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		ImageView btL = (ImageView) findViewById(R.id.iv_left_icon);
		title.setVisibility(View.VISIBLE);
		btL.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.reset_pw));
		btL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil
						.backToActivity(ForgetPasswordActivity.this, LoginActivity.class);
				finish();
			}
		});
	}

	private void initUI() {
		btnAuthCode = (Button) findViewById(R.id.bt_get_auth_code);
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.password);
		pwdConfirm = (EditText) findViewById(R.id.password_confirm);
		etAuthCode = (EditText) findViewById(R.id.et_auth_code);
	}

	public void getAuthCode(View v) {
		phoneNum = phone.getText().toString();
		// An empty number or one rejected by TelNumberCheck.isMobile shows an error and sends no
		// request.
		if (TextUtils.isEmpty(phoneNum) || !TelNumberCheck.isMobile(phoneNum)) {
			phone.setError(getString(R.string.error_invalid_phone));
			phone.requestFocus();
			phone.setError(getString(R.string.error_invalid_phone));
		} else {
			UserInfo user = new UserInfo();
			user.setMobileNo(phoneNum);
			showProgress(true);
			String msg = new Command(CMD.ACCOUNT_AUTH_CODE_REQUEST.getCode(),
					new Parameter(user)).msgToJson();// 发送验证码请求
			volleyRequest(msg, true);
		}
	}

	/**
	 * Checks run in the order password, confirmation, phone, and each failure overwrites
	 * focusView, so focus goes to the last failing field in that order; with a bad password and a
	 * bad phone, the phone field gets focus. The auth code is sent as typed.
	 */
	public void resetPassword(View v) {
		// Reset errors.
		phone.setError(null);
		pwd.setError(null);
		pwdConfirm.setError(null);

		phoneNum = phone.getText().toString();
		password = pwd.getText().toString();
		String passwordC = pwdConfirm.getText().toString();
		String authCode = etAuthCode.getText().toString();
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
			pwd.setError(getString(R.string.error_invalid_password));
			focusView = pwd;
			cancel = true;
		}
		// Check for a valid confirm password
		if (TextUtils.isEmpty(passwordC) || !password.equals(passwordC)) {
			pwdConfirm.setError(getString(R.string.error_diffent_password));
			focusView = pwdConfirm;
			// A mismatched confirmation is cleared so it has to be typed again.
			pwdConfirm.setText("");
			cancel = true;
		}
		// Check for a valid phone.
		if (TextUtils.isEmpty(phoneNum) || !TelNumberCheck.isMobile(phoneNum)) {
			phone.setError(getString(R.string.error_invalid_phone));
			focusView = phone;
			cancel = true;
		}
		if (cancel) {
			// There was an error; don't send the reset request and focus
			// a form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner and send the password reset request.
			showProgress(true);
			UserInfo user = new UserInfo(phoneNum, password);
			user.setAuthcode(authCode);
			String msg = new Command(
					CMD.ACCOUNT_RESET_PASSWORD_REQUEST.getCode(), new Parameter(
							user)).msgToJson();
			volleyRequest(msg, true);
		}
	}

	private boolean isPasswordValid(String password) {

		// A password needs at least six characters: "12345" fails and "123456" passes.
		return password.length() > 5;
	}

	/**
	 * pd is the progress dialog held by the parent class.
	 */
	public void showProgress(final boolean show) {
		if (show) {
			pd.show();
		} else {
			pd.dismiss();
		}
	}

	@Override
	void onServerErrorResponse(VolleyError volleyError) {
		// Only hides the spinner; no message is shown for a transport error.
		showProgress(false);
	}

	@Override
	void onServerResponse(String responseMsg) {
		showProgress(false);
		Gson gson = new Gson();
		// The reply is parsed as a Command, and the command code and status code are mapped to
		// enums for the switches below.
		Command command = gson.fromJson(responseMsg, Command.class);
		CMD cmd = CMD.getInstance(command.getCommand());
		command.getParameter();
		Status status = command.getStatus();
		Status.Code statusC = Status.Code.getInstance(status.getCode());
		switch (cmd) {
		case ACCOUNT_AUTH_CODE_RESPONSE:
			switch (statusC) {
			case SUCCESS:
				new Thread(new AuthCodeTimeOut()).start();
				break;
			case FAILED:
				showToast(getString(R.string.account_error));
				break;
			default:
				break;
			}
			break;

		case ACCOUNT_RESET_PASSWORD_RESPONSE:
			switch (statusC) {
			case SUCCESS:
				showToast(getString(R.string.password_reset_success));
				ActivityUtil.backToActivity(ForgetPasswordActivity.this,
						LoginActivity.class);
				finish();
				break;
			case FAILED:
				// On failure the server's own comment text is shown.
				showToast(status.getComment());
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	class AuthCodeTimeOut implements Runnable {

		/**
		 * Seconds left; a field rather than a local, so each posted runnable reads its value when
		 * it runs.
		 */
		int i = 60;

		@Override
		public void run() {
			// Runs 60 times, with i counting from 59 down to 0 after each decrement, and disables
			// the button and shows the seconds left plus the resend text each time.
			while (i-- > 0) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						btnAuthCode.setEnabled(false);
						btnAuthCode.setText(i + getString(R.string.unit_seconde)
								+ getString(R.string.resend));
					}
				});
				try {
					// One-second pause between updates, so the countdown lasts about a minute.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Posted after the loop ends, so the button is enabled again and its label reset only
			// once the countdown finishes.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					btnAuthCode.setEnabled(true);
					btnAuthCode.setText(getString(R.string.get_auth_code));
				}
			});
		}

	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, LoginActivity is brought back and this screen finished,
		// the same path as the title bar's back icon.
		super.onBackPressed() ;
		ActivityUtil.backToActivity(ForgetPasswordActivity.this, LoginActivity.class) ;
		finish() ;
	}
}
