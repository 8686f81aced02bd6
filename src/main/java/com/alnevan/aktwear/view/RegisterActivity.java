/*
 * Runs a two-stage sign-up screen, with the step field choosing which form is visible and what the
 * shared button does. Stage 1 checks phone and password and sends a register Command. A successful
 * reply supplies the user record, which is saved locally, marked as the current logged-in user,
 * and shown in the stage 2 profile rows. Those rows are edited through AccountSettingDialog or a
 * date picker, and each closed editor redraws the rows from the shared userInfo. attemptUpdate
 * validates that object and sends an update Command, whose success stores the profile in the local
 * row and moves on to MainActivity.
 */
package com.alnevan.aktwear.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.KeyValueLL;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.StringUtil;
import com.alnevan.aktwear.util.TelNumberCheck;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterActivity extends HttRequestActivity  implements View.OnClickListener{

	// UI references.
	private EditText phone;
	private EditText pwd;
	private EditText pwdConfirm;
	private Button btn;
	private LinearLayout llStep1;
	private LinearLayout llStep2;
	private KeyValueLL accName;
	private KeyValueLL accSex;
	private KeyValueLL accheight;
	private KeyValueLL accWeight;
	private KeyValueLL accBirthday;
	private KeyValueLL accEmail;
	private KeyValueLL accAddress;
	/**
	 * Starts empty, is replaced by the server's user after registration, then collects the stage 2
	 * edits and is sent in the update request.
	 */
	private UserInfo userInfo;
	/**
	 * Kept from attemptRegister because the server's user record receives it only once
	 * registration succeeds.
	 */
	private String password;
	private String phoneNum;
	public Logger logger = LoggerFactory.getLogger(RegisterActivity.class.getName());
	/**
	 * 1 shows the phone and password form, 2 the profile form; onServerResponse sets 2 after a
	 * successful registration.
	 */
	private int step = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		
		// Created before any row can be clicked, so the dialogs and date picker have a user to
		// work on until the server's one replaces it.
		userInfo = new UserInfo();
		
		initTitle();
		initUI();
		
		// Must follow initUI, which looks up the two layouts and the button that updateView
		// changes.
		updateView();

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same button sends the registration in stage 1 and the profile update in
				// stage 2.
				if(step == 1) {
					attemptRegister();
				} else if (step == 2) {
					attemptUpdate();
				}
			}
		});
	}

	private void initTitle() {
		TextView title = (TextView)findViewById(R.id.tv_title);
		ImageView btL = (ImageView)findViewById(R.id.iv_left_icon);
		title.setVisibility(View.VISIBLE);
		btL.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.action_register));
		btL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back icon behaves like onBackPressed: return to login and close this screen.
				ActivityUtil.backToActivity(RegisterActivity.this, LoginActivity.class);
				RegisterActivity.this.finish(); 
			}
		});
		
	}

	
	
	
	private void updateView() {
		if(step == 1) {
			llStep1.setVisibility(View.VISIBLE);
			llStep2.setVisibility(View.GONE);
			btn.setText(getString(R.string.next));
		} else {
			llStep1.setVisibility(View.GONE);
			llStep2.setVisibility(View.VISIBLE);
			btn.setText(getString(R.string.done));
		}
	}

	private void initUI() {
		btn = (Button) findViewById(R.id.sign_in_button);
		
		llStep1 = (LinearLayout) findViewById(R.id.register_step_1);
		phone = (EditText)llStep1.findViewById(R.id.phone);
		pwd = (EditText)llStep1.findViewById(R.id.password);
		pwdConfirm = (EditText)llStep1.findViewById(R.id.password_confirm);
		
		
		llStep2 = (LinearLayout) findViewById(R.id.register_step_2);
		accName = (KeyValueLL)llStep2.findViewById(R.id.account_name);
		// Every profile row shares this activity's onClick, which picks the editor by view id.
		accName.setOnClickListener(this);
		accSex = (KeyValueLL)llStep2.findViewById(R.id.account_sex);
		accSex.setOnClickListener(this);
		accheight = (KeyValueLL)llStep2.findViewById(R.id.account_height);
		accheight.setOnClickListener(this);
		accWeight = (KeyValueLL)llStep2.findViewById(R.id.account_weight);
		accWeight.setOnClickListener(this);
		accBirthday = (KeyValueLL)llStep2.findViewById(R.id.account_birthday);
		accBirthday.setOnClickListener(this);
		accEmail = (KeyValueLL)llStep2.findViewById(R.id.account_email);
		accEmail.setOnClickListener(this);
		accAddress = (KeyValueLL)llStep2.findViewById(R.id.account_address);
		accAddress.setOnClickListener(this);
		
		accName.setTvKey(getString(R.string.name));
		accSex.setTvKey(getString(R.string.sex));
		accheight.setTvKey(getString(R.string.height));
		accWeight.setTvKey(getString(R.string.weight));
		accBirthday.setTvKey(getString(R.string.birthday));
		accEmail.setTvKey(getString(R.string.email));
		accAddress.setTvKey(getString(R.string.address));
		
	}

	
	private void updateValue(UserInfo userInfo) {
		accName.setValue(userInfo.getNickName());
		// Gender is parsed as a number: 1 shows male and any other number female.
		accSex.setValue((new Integer(userInfo.getGender()).intValue() == 1) ? getString(R.string.male) : getString(R.string.female));
		accheight.setValue(userInfo.getHeight() + "");
		accWeight.setValue(userInfo.getWeight() + "");
		accBirthday.setValue(userInfo.getBirthday());
		accEmail.setValue(userInfo.getEmail());
		StringBuilder sb = new StringBuilder();
		// Address is shown as province-city, the format attemptUpdate splits again on '-'.
		sb.append(userInfo.getProvince()).append("-").append(userInfo.getCity());
		accAddress.setValue(sb.toString());
	}
	
	/**
	 * Attempts to register the account specified by the registration form.
	 * If there are form errors (invalid phone, missing fields, etc.), the
	 * errors are presented and no actual registration attempt is made.
	 */
	public void attemptRegister() {
		// Reset errors.
		phone.setError(null);
		pwd.setError(null);
		pwdConfirm.setError(null);

		// Store values at the time of the registration attempt.
		phoneNum = phone.getText().toString();
		password = pwd.getText().toString();
		String passwordC = pwdConfirm.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
			pwd.setError(getString(R.string.error_invalid_password));
			focusView = pwd;
			cancel = true;
		}
		
		// A missing or different confirmation is cleared so it must be typed again.
		if (TextUtils.isEmpty(passwordC) || !password.equals(passwordC)) {
			pwdConfirm.setError(getString(R.string.error_diffent_password));
			focusView = pwdConfirm;
			pwdConfirm.setText("");
			cancel = true;
		}
		
		// Check for a valid phone number.
		if (TextUtils.isEmpty(phoneNum)
				|| !TelNumberCheck.isMobile(phoneNum)) {
			phone.setError(getString(R.string.error_invalid_phone));
			focusView = phone;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt registration and focus the
			// first form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and send the registration request.
			showProgress(true);
			String msg = new Command(
					CMD.ACCOUNT_REGISTER_REQUEST.getCode(), new Parameter(
							new UserInfo(phoneNum, password))).msgToJson();
			volleyRequest(msg, true);
		}
	}

	private void attemptUpdate() {
		//姓名不可以为空
		String name = accName.getVaue();
		if(!StringUtil.stringValid(name)) {
			Toast.makeText(this, getString(R.string.error_invalid_name), Toast.LENGTH_SHORT).show();
			return;
		} else {
			userInfo.setNickName(name);
		}
		String sex = accSex.getVaue();
		// Any shown value other than the female label, including an empty one, is sent as gender
		// 1.
		if (sex.equals(getString(R.string.female))) {
			userInfo.setGender("0");
		} else {
			userInfo.setGender("1");
		}
		//身高
		userInfo.setHeight(accheight.getVaue());
		//体重
		userInfo.setWeight(accWeight.getVaue());
		//生日
		String birthday = accBirthday.getVaue();
		if (birthday == null || "".equals(birthday.trim())) {
			Toast.makeText(this, getString(R.string.birthday_can_not_be_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		userInfo.setBirthday(birthday);
		//邮箱
		String email = accEmail.getVaue();
		if (!isEmailValid(email)) {
			Toast.makeText(this, getString(R.string.error_invalid_email),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			userInfo.setEmail(email);
		}
		//地址
		String address = accAddress.getVaue();
		
		// Alarms are cleared on the user before sending, so the update request carries none.
		userInfo.setAlarms(null);
		if(address != null && !"".equals(address)) {
			// The address is shown as "province-city"
			String[] addr = address.split("-");
			// 'A-B' gives province A and city B; 'A' gives city ''; anything after a second '-' is
			// dropped.
			userInfo.setProvince(addr.length < 1 ? "" : addr[0]);
			userInfo.setCity(addr.length < 2 ? "" : addr[1]);
		} else {
			Toast.makeText(this, getString(R.string.error_invalid_address),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		String msg = new Command(CMD.ACCOUNT_UPDATE_USER_INFO_REQUEST.getCode(), new Parameter(userInfo)).msgToJson();
		showProgress(true);
		volleyRequest(msg, true);
	}

	private boolean isEmailValid(String email) {
		// Requires non-null, non-blank text containing '@': 'a@b' passes, '  ' fails.
		return email != null && !"".equals(email.trim()) && email.contains("@");
	}

	private boolean isPasswordValid(String password) {
		// More than 5 means at least 6 characters, as the login screen asks.
		return password.length() > 5;
	}

	/**
	 * Shows or dismisses the progress dialog.
	 */
	public void showProgress(final boolean show) {
		if(show)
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
		// The reply is parsed into a Command and its command and status codes are mapped to enums;
		// commands and statuses without a case here are ignored.
		Gson gson = new Gson();
		Command command = gson.fromJson(responseMsg, Command.class);
		CMD cmd = CMD.getInstance(command.getCommand());
		Parameter parameter = command.getParameter();
		Status status = command.getStatus();
		Status.Code statusC = Status.Code.getInstance(status.getCode());
		switch (cmd) {
		case ACCOUNT_REGISTER_RESPONSE:
			switch (statusC) {
			case SUCCESS:
				//更新页面信息
				userInfo = parameter.getUser();
				step = 2;
				updateValue(userInfo);
				updateView();
				userInfo.setPwd(password);
				userDao.insert(userInfo);
				
				// The user counts as logged in from here, before the profile is completed.
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("current_user", userInfo.getRegID());
				edit.putBoolean("is_login", true);
				edit.commit();
				
				mApp.setUserInfo(userInfo);
				mApp.initMeaSureData();
				break;
			case FAILED:
				showToast(status.getComment());
				break;
			case ACCOUNT_DUPLICATE_PHONE:
				showToast(getString(R.string.phone_exist));	
				break;
			}
			break;
		case ACCOUNT_UPDATE_USER_INFO_RESPONSE:
			switch(statusC) {
			case SUCCESS:
				// On a successful update, the local row takes the profile and the profile screen is left for MainActivity.
				updateValue(userInfo);
				// The row inserted at registration is found again by registration ID so the update
				// targets it.
				userInfo.setId(userDao.getLocalUserID(userInfo.getRegID()));
				userDao.update(userInfo);
				ActivityUtil.goToActivity(this, MainActivity.class);
				finish();
				break;
			case FAILED:
				showToast(status.getComment());
				break;
			}
			break;
		}
		// Closing the progress dialog after both switches covers every reply, handled or not.
		showProgress(false);
	}

	@Override
	public void onClick(View v) {
		AccountSettingDialog dialog = null;
		switch(v.getId()) {
		case R.id.account_name:
			// Each row opens AccountSettingDialog with its own type code and the shared userInfo.
			dialog = new AccountSettingDialog(this, 0, userInfo, getString(R.string.edit_name));
			break;
		case R.id.account_sex:
			dialog = new AccountSettingDialog(this, 1, userInfo, getString(R.string.edit_sex));
			break;
		case R.id.account_height:
			dialog = new AccountSettingDialog(this, 3, userInfo, getString(R.string.edit_height));
			break;
		case R.id.account_weight:
			dialog = new AccountSettingDialog(this, 4, userInfo, getString(R.string.edit_weight));
			break;
		case R.id.account_birthday:
			// The birthday row uses a date picker instead, starting at 1 January 1990 (months
			// count from 0).
			DatePickerDialog pdd = new DatePickerDialog(RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					int m = monthOfYear + 1;
					StringBuilder sb = new StringBuilder();
					// The month is shifted to 1-based, and month and day are padded to two digits:
					// year 1990, monthOfYear 2, day 5 becomes '1990-03-05'.
					sb.append(year).append("-").append(m >= 10 ? m : "0" + m).append("-").append(dayOfMonth >= 10 ? dayOfMonth : "0"  + dayOfMonth);
					userInfo.setBirthday(sb.toString());
					updateValue(userInfo);
				}
			}, 1990, 0, 1);
			pdd.show();
			// Returns early because no AccountSettingDialog was created for this row.
			return;
		case R.id.account_email:
			dialog = new AccountSettingDialog(this, 5, userInfo, getString(R.string.edit_email));
			break;
		case R.id.account_address:
			dialog = new AccountSettingDialog(this, 6, userInfo, getString(R.string.edit_address));
			break;
		}
		if(dialog != null) {
			dialog.show();
			// After any dialog closes, the rows are redrawn from userInfo so edits made there
			// appear.
			dialog.setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					updateValue(userInfo);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, login is opened again, so back from sign-up lands
		// there.
		ActivityUtil.backToActivity(RegisterActivity.this, LoginActivity.class);
		RegisterActivity.this.finish(); 
	}
	
}
