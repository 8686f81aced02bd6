/*
 * Drives the phone-and-password login screen. The form is checked locally, a login Command is sent
 * as JSON, and the reply decides whether a session is set up. The password typed in attemptLogin
 * is kept in a field, because onServerResponse attaches it to the server's user record. On
 * success, the reply's targets, user row and alarms are written locally, and a profile picture may
 * be fetched on a background thread. Preference flags then mark the user as logged in and
 * MainActivity replaces this screen; the progress dialog opens before sending and closes in both
 * reply handlers.
 */
package com.alnevan.aktwear.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.TargetInfo;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.FileUtil;
import com.alnevan.aktwear.util.TelNumberCheck;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A login screen that offers login via phone/password.
 */
public class LoginActivity extends HttRequestActivity {

	// UI references.
	private EditText mPhoneView;
	private EditText mPasswordView;
	/**
	 * Password from the latest attemptLogin; onServerResponse attaches it to the returned user
	 * before saving that user locally.
	 */
	private String password;
	public Logger logger = LoggerFactory.getLogger(LoginActivity.class.getName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		TextView forgetPWD = (TextView) findViewById(R.id.forget_pwd);
		forgetPWD.getPaint().setUnderlineText(true);
		forgetPWD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.goToActivity(LoginActivity.this,
						ForgetPasswordActivity.class);
				// Finishing here removes the login screen from the back stack, so back from the
				// opened screen does not return to it.
				LoginActivity.this.finish();
			}
		});
		// Set up the login form.
		mPhoneView = (EditText) findViewById(R.id.email);

		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id,
							KeyEvent keyEvent) {
						// IME_NULL is the action id reported for the Enter key, so Enter in the
						// password field submits the form; returning true consumes the event.
						if (id == EditorInfo.IME_NULL) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		Button mSignInButton = (Button) findViewById(R.id.sign_in_button);
		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});
		Button btnRegister = (Button) findViewById(R.id.register_button);
		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ActivityUtil.goToActivity(LoginActivity.this,
						RegisterActivity.class);
				LoginActivity.this.finish();
			}
		});
	}

	/**
	 * Attempts to sign in the account specified by the login form.
	 * If there are form errors (invalid phone, missing fields, etc.), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Reset errors.
		mPhoneView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		String phone = mPhoneView.getText().toString();
		password = mPasswordView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password, if the user entered one.
		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			mPasswordView.setError(getString(R.string.error_invalid_password));
			focusView = mPasswordView;
			cancel = true;
		}

		// Check for a valid phone number.
		if (TextUtils.isEmpty(phone)) {
			mPhoneView.setError(getString(R.string.error_field_required));
			focusView = mPhoneView;
			cancel = true;
		} else if (!TelNumberCheck.isMobile(phone)) {
			mPhoneView.setError(getString(R.string.error_invalid_phone));
			focusView = mPhoneView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and send the login request.
			showProgress(true);
			// The request is a Command carrying the login code and a UserInfo built from phone and
			// password, serialized by msgToJson; onServerResponse handles the reply.
			String loginMsg = new Command(CMD.ACCOUNT_LOGIN_REQUEST.getCode(),
					new Parameter(new UserInfo(phone, password))).msgToJson();
			volleyRequest(loginMsg, true);
		}
	}

	private boolean isEmailValid(String email) {
		return email.contains("@");
	}

	private boolean isPasswordValid(String password) {
		// More than 5 characters means at least 6: "abcde" fails, "abcdef" passes.
		return password.length() > 5;
	}

	/**
	 * Shows or dismisses the progress dialog.
	 */
	public void showProgress(final boolean show) {
		if (show)
			pd.show();
		else
			pd.dismiss();
	}

	@Override
	void onServerErrorResponse(VolleyError volleyError) {
		showProgress(false);
	}

	@Override
	void onServerResponse(String responseMsg) {
		showProgress(false);
		Gson gson = new Gson();
		// The reply is parsed into the same Command shape that was sent, and its command and
		// status codes are mapped to enums so the switches below can branch on them.
		Command command = gson.fromJson(responseMsg, Command.class);
		CMD cmd = CMD.getInstance(command.getCommand());
		Parameter parameter = command.getParameter();
		Status status = command.getStatus();
		Status.Code statusC = Status.Code.getInstance(status.getCode());
		// Only a login response is acted on; other commands are ignored, with the progress dialog
		// already closed above.
		switch (cmd) {
		case ACCOUNT_LOGIN_RESPONSE:
			switch (statusC) {
			case SUCCESS:
				UserInfo user = parameter.getUser();
				user.setPwd(password);
				// 更新目标值
				Integer stepTarget = user.getStepTarget();
				Integer calorieTarget = user.getCalorieTarget();
				Integer distanceTarget = user.getDistanceTarget();
				TargetInfo targetInfo = mApp.getTargetInfo();
				// Existing target info is reused so only its three values change; otherwise a new
				// one is keyed by the user's registration ID, and targets missing from the reply
				// get fixed defaults.
				if (targetInfo == null)
					targetInfo = new TargetInfo(user.getRegID());
				targetInfo.setStep(stepTarget == null ? "8000"
						: stepTarget.toString());
				targetInfo
						.setDistance(distanceTarget == null ? "4000"
								: distanceTarget.toString());
				targetInfo
						.setCalories(calorieTarget == null ? "350"
								: calorieTarget.toString());

				mApp.setTargetInfo(targetInfo);
				mApp.updateTarget();

				// -1 means no local row for this registration ID, so the user and alarms are
				// inserted; otherwise the local id is set on the user so the update hits the
				// existing row, and alarms are updated for that ID.
				int localUserID = userDao.getLocalUserID(user.getRegID() + "");
				if (localUserID == -1) {
					userDao.insert(user);
					alarmDao.insertAlarms(user.getAlarms());
				} else {
					user.setId(localUserID);
					userDao.update(user);
					alarmDao.updateAlarms(user.getAlarms(), user.getRegID());
				}

				String profile = user.getProfile();
				if (profile != null) {
					File cacheFile = new File(getExternalCacheDir()
							.getAbsolutePath() + "/profile");
					cacheFile.mkdirs();
					int i = profile.lastIndexOf("/");
					// The name is everything from the last '/', slash included: a profile of
					// 'a/b/p.png' gives '/p.png'.
					String fileName = profile.substring(i, profile.length());
					final String saveFilePath = cacheFile.getAbsolutePath()
							+ "/" + fileName;
					// The download runs off the UI thread; its callback records the saved path, or
					// stores null when the download fails.
					new Thread(new Runnable() {
						@Override
						public void run() {
							FileUtil.httpDownload(profile, saveFilePath,
									new FileUtil.OnDownloadComplete() {
										@Override
										public void onDownloadComplete(
												boolean isSuccess) {
											if (isSuccess) {
												sp.edit()
														.putString(
																"profile_local_path",
																saveFilePath)
														.commit();
											} else {
												sp.edit()
														.putString(
																"profile_local_path",
																null).commit();
											}
										}
									});
						}
					}).start();
				}

				// commit writes synchronously, so the session flags are stored before MainActivity
				// starts.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("current_user", user.getRegID());
				edit.putBoolean("is_login", true);
				edit.commit();

				mApp.setUserInfo(user);
				mApp.initMeaSureData();
				// 跳转主Activity
				ActivityUtil.goToActivity(this, MainActivity.class);
				finish();

				break;
			// Any status other than SUCCESS shows the same wrong name-or-password message.
			default:
				Toast.makeText(LoginActivity.this,
						getString(R.string.error_name_or_pwd),
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
		default:
			break;
		}
	}
}
