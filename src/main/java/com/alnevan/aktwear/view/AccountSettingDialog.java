/*
 * Builds a new AlertDialog on each show() call, with a body chosen by type: a single-choice list
 * for sex, a two-item picker for the avatar, and an inflated text layout for every other type. The
 * item and button callbacks write straight into the shared UserInfo, so the dialog returns
 * nothing. The caller learns that editing ended only through the dismiss listener.
 */
package com.alnevan.aktwear.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.UserInfo;

import java.io.File;

/**
 * Dialog that edits one field of a UserInfo in place; the caller reads the UserInfo again when the
 * dialog is dismissed. Types: 0 name, 1 sex, 3 height, 4 weight, 5 email, 6 address (province and
 * city), 7 avatar. An empty entry leaves the field as it was. The avatar type edits nothing itself:
 * it starts the gallery (request code 0) or the camera (request code 1, writing
 * UpdateUserInfoActivity.IMAGE_FILE_NAME on external storage) for the host activity's
 * onActivityResult.
 */
public class AccountSettingDialog {
	private static final int TYPE_NAME = 0;
	private static final int TYPE_SEX = 1;
	private static final int TYPE_HEIGHT = 3;
	private static final int TYPE_WEIGHT = 4;
	private static final int TYPE_EMAIL = 5;
	private static final int TYPE_ADDRESS = 6;
	private static final int TYPE_PROFILE = 7;

	private Activity activity;
	private int type;
	private UserInfo userInfo;
	private String title;
	private AlertDialog dialog;
	/**
	 * Kept apart from the dialog so that show() can wrap it. The wrapper reads this field when the
	 * dismiss happens, not when the dialog is built.
	 */
	private DialogInterface.OnDismissListener onDismissListener;

	public AccountSettingDialog(Activity activity, int type, UserInfo userInfo, String title) {
		this.activity = activity;
		this.type = type;
		this.userInfo = userInfo;
		this.title = title;
	}

	/**
	 * The listener runs on every dismiss, whichever button closed the dialog. It may be set before
	 * or after show().
	 */
	public void setOnDialogDismissListener(DialogInterface.OnDismissListener listener) {
		this.onDismissListener = listener;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
		// Any type other than sex and avatar goes to the text layout, including values with no
		// constant here. For such a value, buildText leaves the field empty and save changes
		// nothing.
		switch (type) {
		case TYPE_SEX:
			buildSex(builder);
			break;
		case TYPE_PROFILE:
			buildProfile(builder);
			break;
		default:
			buildText(builder);
			break;
		}
		// Cancel has no listener of its own and only dismisses, which still reaches the forwarding
		// listener below. For every type, UserInfo is then left unchanged.
		builder.setNegativeButton(R.string.cancel, null);
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (onDismissListener != null) {
					onDismissListener.onDismiss(d);
				}
			}
		});
		dialog.show();
	}

	/** Male is stored as gender "1", female as "0". */
	private void buildSex(AlertDialog.Builder builder) {
		String[] items = { activity.getString(R.string.male), activity.getString(R.string.female) };
		// -1 leaves no item selected when the stored gender is neither "1" nor "0", for example
		// when it is null.
		int checked = -1;
		if ("1".equals(userInfo.getGender())) {
			checked = 0;
		} else if ("0".equals(userInfo.getGender())) {
			checked = 1;
		}
		// This layout has no OK button: tapping an item saves the gender and closes the dialog at
		// once. Item index 0 (male) maps to "1" and index 1 to "0".
		builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				userInfo.setGender(which == 0 ? "1" : "0");
				d.dismiss();
			}
		});
	}

	private void buildProfile(AlertDialog.Builder builder) {
		String[] items = { activity.getString(R.string.account_pick_gallery),
				activity.getString(R.string.account_take_photo) };
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Index 0 is the gallery entry and any other index the camera entry, matching the
				// order of items above.
				if (which == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					activity.startActivityForResult(intent, UpdateUserInfoActivity.IMAGE_REQUEST_CODE);
				} else {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Without mounted external storage, the capture intent carries no
					// EXTRA_OUTPUT, so no target file is named for the photo.
					if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						File file = new File(Environment.getExternalStorageDirectory(),
								UpdateUserInfoActivity.IMAGE_FILE_NAME);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					}
					activity.startActivityForResult(intent, UpdateUserInfoActivity.CAMERA_REQUEST_CODE);
				}
			}
		});
	}

	/** Name, height, weight, email and address: one text field, two for the address. */
	private void buildText(AlertDialog.Builder builder) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_account_setting, null);
		final EditText etValue = (EditText) view.findViewById(R.id.et_account_value);
		// The city field is read for every type but is made visible only in the address case, and
		// save uses it only for that type.
		final EditText etCity = (EditText) view.findViewById(R.id.et_account_city);
		switch (type) {
		case TYPE_NAME:
			etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			etValue.setText(userInfo.getNickName());
			break;
		case TYPE_HEIGHT:
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			etValue.setText(userInfo.getHeight());
			break;
		case TYPE_WEIGHT:
			etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
			etValue.setText(userInfo.getWeight());
			break;
		case TYPE_EMAIL:
			etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			etValue.setText(userInfo.getEmail());
			break;
		case TYPE_ADDRESS:
			etValue.setHint(R.string.account_province_hint);
			etValue.setText(userInfo.getProvince());
			etCity.setVisibility(View.VISIBLE);
			etCity.setText(userInfo.getCity());
			break;
		default:
			break;
		}
		// Places the cursor after the prefilled text, so typing adds to the end of the current
		// value.
		etValue.setSelection(etValue.getText().length());
		builder.setView(view);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				// Both values are trimmed, so an entry of only spaces counts as empty and leaves
				// the field as it was.
				save(etValue.getText().toString().trim(), etCity.getText().toString().trim());
			}
		});
	}

	/**
	 * Runs only when OK is pressed. Height and weight are kept as the entered text and are not
	 * parsed.
	 */
	private void save(String value, String city) {
		switch (type) {
		case TYPE_NAME:
			if (value.length() > 0) {
				userInfo.setNickName(value);
			}
			break;
		case TYPE_HEIGHT:
			if (value.length() > 0) {
				userInfo.setHeight(value);
			}
			break;
		case TYPE_WEIGHT:
			if (value.length() > 0) {
				userInfo.setWeight(value);
			}
			break;
		case TYPE_EMAIL:
			// The only email check is an "@" anywhere in the entry. "a@b" is saved, "ab" shows the
			// error toast and keeps the old address, and an empty entry does neither.
			if (value.contains("@")) {
				userInfo.setEmail(value);
			} else if (value.length() > 0) {
				Toast.makeText(activity, R.string.error_invalid_email, Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_ADDRESS:
			// Province and city are saved independently, so filling only one of them keeps the
			// stored value of the other.
			if (value.length() > 0) {
				userInfo.setProvince(value);
			}
			if (city.length() > 0) {
				userInfo.setCity(city);
			}
			break;
		default:
			break;
		}
	}
}
