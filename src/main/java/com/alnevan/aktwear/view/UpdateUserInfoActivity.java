/*
 * Shows the signed-in user's profile as a list of setting rows, lets the user edit each row
 * through a dialog or a date picker, and after an edit sends the whole user record to
 * mApp.getsBle() and, as a JSON command, through volleyRequest. The server reply comes back in
 * onServerResponse, which on success writes the record to the local database through userDao. The
 * avatar is downloaded on a background thread to a per-user PNG in the external cache. A new
 * avatar goes through the system crop activity, is saved as PNG at that same path, and is uploaded
 * by a multipart POST on an AsyncTask. The shared fields userInfo and profilePath are set in
 * initUserInfo during onCreate, and onResume, the edit handlers and the upload all read them.
 */
package com.alnevan.aktwear.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.SettingItemLL;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateUserInfoActivity extends HttRequestActivity implements
		View.OnClickListener
{
	/**
	 * Rows are bound once in initUI and all use this activity as their click listener;
	 * updateUIDisplay fills in their content.
	 */
	private SettingItemLL kvProfile;// 个人头像
	private SettingItemLL kvPhone; // 手机
	private SettingItemLL kvName;// 昵称
	private SettingItemLL kvSex;// 性别
	private SettingItemLL kvHeight;// 身高
	private SettingItemLL kvWeight;// 体重
	private SettingItemLL kvBirthday;// 生日
	private SettingItemLL kvEmail;// 电子邮件
	private SettingItemLL kvAddress;// 通信地址

	/**
	 * Edits such as setBirthday in the date picker are written into this object, and attemptUpdate
	 * then sends it whole. Null means no user was found, and the screen then closes toward login.
	 */
	private UserInfo userInfo;
	public Logger logger = LoggerFactory
			.getLogger(UpdateUserInfoActivity.class.getName());

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_setting);

		// userDao must exist before onServerResponse can run, because that method uses it to look
		// up and update the local row.
		userDao = new UserInfoDaoImp(this);
		initUI();
		initUserInfo();

	}

	private void initUI()
	{
		// The back arrow gives MainActivity an intent with CURRENT_PAGE set to 3 and then finishes
		// this screen; onBackPressed builds the same intent.
		findViewById(R.id.iv_left_icon).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						//goback to main activity
						Intent intent = new Intent(UpdateUserInfoActivity.this,
								MainActivity.class);
						intent.putExtra("CURRENT_PAGE", 3);
						ActivityUtil.backToActivity(UpdateUserInfoActivity.this,
								intent);
						finish();
					}
				});

		kvProfile = (SettingItemLL) this.findViewById(R.id.kv_profile);
		kvPhone = (SettingItemLL) this.findViewById(R.id.kv_phone);
		kvName = (SettingItemLL) this.findViewById(R.id.kv_name);
		kvSex = (SettingItemLL) this.findViewById(R.id.kv_sex);
		kvHeight = (SettingItemLL) this.findViewById(R.id.kv_height);
		kvWeight = (SettingItemLL) this.findViewById(R.id.kv_weight);
		kvBirthday = (SettingItemLL) this.findViewById(R.id.kv_birthday);
		kvEmail = (SettingItemLL) this.findViewById(R.id.kv_email);
		kvAddress = (SettingItemLL) this.findViewById(R.id.kv_address);

		kvProfile.setOnClickListener(this);
		kvPhone.setOnClickListener(this);
		kvName.setOnClickListener(this);
		kvSex.setOnClickListener(this);
		kvHeight.setOnClickListener(this);
		kvWeight.setOnClickListener(this);
		kvBirthday.setOnClickListener(this);
		kvEmail.setOnClickListener(this);
		kvAddress.setOnClickListener(this);
	}

	/**
	 * Set only in initUserInfo and only when a user exists; the display, save, crop and upload
	 * code all read and write this one file.
	 */
	private String profilePath;// 个人头像存储路径

	private void initUserInfo()
	{
		userInfo = mApp.getUserInfo();
		if (userInfo == null)
		{
			// 未找到用户信息跳转到登录页面
			ActivityUtil.backToActivity(this, LoginActivity.class);
			finish();
		} else
		{
			// Creates the profile directory under the external cache if it is missing, so the
			// download and saveDrawable have a folder to write into.
			File profile = new File(this.getExternalCacheDir()
					.getAbsolutePath() + "/profile");
			if (!profile.exists())
			{
				profile.mkdirs();
			}
			// For example, regID 42 gives <cache>/profile/42_head.png, one file per user.
			profilePath = profile + "/" + userInfo.getRegID() + "_head.png";

			// The download runs off the UI thread; its callback posts back with runOnUiThread
			// because views may only be changed on the UI thread.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					FileUtil.httpDownload(userInfo.getProfile(),
							profilePath, new FileUtil.OnDownloadComplete()
							{
								@Override
								public void onDownloadComplete(boolean isSuccess)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											File picFile = new File(profilePath);
											boolean b1 = picFile.exists();
											boolean b2 = (picFile.length() > 0);
											// The icon is set only when the file exists and has
											// more than zero bytes, whatever isSuccess reports.
											if (b1 & b2)
												kvProfile.getIvIcon()
														.setImageDrawable(
																Drawable.createFromPath(profilePath));
										}
									});
								}
							});
				}
			}).start();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Refreshes every row from userInfo each time the screen returns to the foreground, for
		// example after the crop activity closes.
		updateUIDisplay(userInfo);
	}

	@Override
	public void onServerErrorResponse(VolleyError volleyError)
	{
		dismissProgress();
	}

	@Override
	public void onServerResponse(String responseMsg)
	{
		dismissProgress();

		// Parses the reply, then maps the numeric command and status codes to enums; only
		// ACCOUNT_UPDATE_USER_INFO_RESPONSE is acted on.
		Command command = new Gson().fromJson(responseMsg, Command.class);

		CMD cmd = CMD.getInstance(command.getCommand());
		command.getParameter();
		com.alnevan.aktwear.db.vo.Status status = command.getStatus();
		com.alnevan.aktwear.db.vo.Status.Code statusC = com.alnevan.aktwear.db.vo.Status.Code
				.getInstance(status.getCode());
		switch (cmd)
		{
			case ACCOUNT_UPDATE_USER_INFO_RESPONSE:
			{
				switch (statusC)
				{
					case SUCCESS:// 更新用户信息成功
					{
						updateUIDisplay(userInfo);
						// 更新本地数据
						int localUserID = userDao.getLocalUserID(userInfo
								.getRegID());
						userInfo.setId(localUserID);
						userDao.update(userInfo);
						break;
					}
					case FAILED:
					{
						// Shows the comment text from the server's status as a toast.
						showToast(status.getComment());
					}
					default:
						break;
				}
				break;
			}
			default:
				break;
		}
	}

	private void initTitle()
	{
	}

	@Override
	public void onClick(View v)
	{
		// dialog stays null for rows without a case, such as kvPhone, so tapping them does
		// nothing.
		AccountSettingDialog dialog = null;
		boolean isUpdate = false;
		switch (v.getId())
		{
			case R.id.kv_profile:
			{
				dialog = new AccountSettingDialog(this,
						7, userInfo,
						getString(R.string.edit_profile));
				// No dismiss listener is attached for the avatar dialog, so closing it sends no
				// attemptUpdate.
				isUpdate = false;
				break;
			}
			case R.id.kv_name:
			{
				dialog = new AccountSettingDialog(this,
						0, userInfo,
						getString(R.string.edit_name));
				isUpdate = true;
				break;
			}
			case R.id.kv_sex:
			{
				dialog = new AccountSettingDialog(this,
						1, userInfo,
						getString(R.string.edit_sex));
				isUpdate = true;
				break;
			}
			case R.id.kv_height:
			{
				dialog = new AccountSettingDialog(this,
						3, userInfo,
						getString(R.string.edit_height));
				isUpdate = true;
				break;
			}
			case R.id.kv_weight:
			{
				dialog = new AccountSettingDialog(this,
						4, userInfo,
						getString(R.string.edit_weight));
				isUpdate = true;
				break;
			}
			case R.id.kv_birthday:
			{
				// 创建一个DatePickerDialog对象，并指定它的事件监听器。
				// 最后3个参数指定该对话框上年、月、日的初始值。
				DatePickerDialog pdd = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener()
						{
							// 后面三个参数分别是该日期选择器上年、月、日当前选中的值。
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth)
							{
								// DatePicker months count from 0. For example, year 1990, month
								// index 2 and day 5 become month 3 and the string "1990-03-05",
								// with single digits padded by "0".
								month += 1;
								// 日期选择器的月份项中，月份是从0开始的，为了符合中国人的习惯，月份+1；
								StringBuilder sb = new StringBuilder();
								sb.append(year)
										.append("-")
										.append((month >= 10) ? month : "0"
												+ month)
										.append("-")
										.append((dayOfMonth >= 10) ? dayOfMonth
												: "0" + dayOfMonth);
								userInfo.setBirthday(sb.toString());
								attemptUpdate();
							}
						}, 1990, 0, 1);
				pdd.show();
				// Returns here so the dialog block below is skipped; the update is sent only from
				// onDateSet once a date is chosen.
				return;
			}
			case R.id.kv_email:
			{
				dialog = new AccountSettingDialog(this,
						5, userInfo,
						getString(R.string.edit_email));
				isUpdate = true;
				break;
			}
			case R.id.kv_address:
			{
				dialog = new AccountSettingDialog(this,
						6, userInfo,
						getString(R.string.edit_address));
				isUpdate = true;
				break;
			}
			default:
				break;
		}

		// For the edit rows the dismiss listener is attached after show, and attemptUpdate runs
		// whenever it fires, with no check here that a value changed.
		if (dialog != null)
		{
			dialog.show();
			if (isUpdate)
				dialog.setOnDialogDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						attemptUpdate();
					}
				});
		}
	}

	/**
	 * Sends the same userInfo two ways: first to mApp.getsBle().updateUserData, then as an
	 * ACCOUNT_UPDATE_USER_INFO_REQUEST JSON command whose reply arrives in onServerResponse.
	 */
	private void attemptUpdate()
	{
		// 发送更新用户信息的请求
		mApp.getsBle().updateUserData(userInfo);
		Command command = new Command(CMD.ACCOUNT_UPDATE_USER_INFO_REQUEST.getCode(),new Parameter(userInfo));
		String msg = command.msgToJson();
		volleyRequest(msg, true);
	}

	/**
	 * 将item的数据显示到UI界面来
	 * 
	 * @param item
	 *            数据存储器
	 */
	private void updateUIDisplay(UserInfo item)
	{
		// Returns early for a null item; profilePath is non-null whenever item is, since both are
		// set together in initUserInfo.
		if (item == null)
			return;
		File picFile = new File(profilePath);
		boolean b1 = picFile.exists();
		boolean b2 = (picFile.length() > 0);
		if (b1 & b2)
			kvProfile.getIvIcon().setImageDrawable(
					Drawable.createFromPath(profilePath));
		kvPhone.setContent(item.getMobileNo());
		kvName.setContent(item.getNickName());
		String gender = item.getGender();
		// Only the string "1" shows as male; any other value, null included, shows as female.
		kvSex.setContent(("1".equals(gender)) ? getString(R.string.male)
				: getString(R.string.female));// 1 is male
		kvHeight.setContent(item.getHeight());
		kvWeight.setContent(item.getWeight());
		kvBirthday.setContent(item.getBirthday());
		kvEmail.setContent(item.getEmail());
		// Joins the parts with "-" and trims one trailing dash. For example, country "A", province
		// "B" and no city give "A-B-", which becomes "A-B". With all three null the row keeps its
		// old content.
		StringBuilder sb = new StringBuilder();
		if (item.getCountry() != null)
			sb.append(item.getCountry()).append("-");
		if (item.getProvince() != null)
			sb.append(item.getProvince()).append("-");
		if (item.getCity() != null)
			sb.append(item.getCity());
		if (!"".equals(sb.toString()))
		{
			if (sb.lastIndexOf("-") == sb.length() - 1)
				sb = sb.replace(sb.length() - 1, sb.length(), "");
			kvAddress.setContent(sb.toString());
		}
	}

	/* 头像名称 */
	public static final String IMAGE_FILE_NAME = "profile.jpg";

	/* 请求码 */
	public static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * These codes pick the branch in onActivityResult; RESIZE_REQUEST_CODE is what resizeImage
	 * starts the cropper with.
	 */
	public static final int CAMERA_REQUEST_CODE = 1;
	public static final int RESIZE_REQUEST_CODE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode)
		{
		case IMAGE_REQUEST_CODE:
			resizeImage(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			// A camera photo is read from getImageUri on external storage, so it is sent to the
			// cropper only when that storage is mounted.
			if (isSdcardExisting())
				resizeImage(getImageUri());
			else
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
						.show();
			break;
		case RESIZE_REQUEST_CODE:
			if (data != null)
				showResizeImage(data);
			break;
		default:
			break;
		}
	}

	/** * 把Drawable转为Bitmap */
	private Bitmap drawableToBitamp(Drawable drawable)
	{
		// Draws the drawable at its intrinsic size. It uses ARGB_8888 when the drawable is not
		// opaque, and the smaller RGB_565, which has no alpha, when it is.
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();

		System.out.println("Drawable转Bitmap");
		Bitmap bitmap = Bitmap
				.createBitmap(
						w,
						h,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/* * 保存Drawable到头像存储路径 */
	private void saveDrawable(Drawable drawable)
	{
		Bitmap bitmap = drawableToBitamp(drawable);

		// PNG is lossless, so quality 100 has no effect on the output; the file at profilePath is
		// overwritten.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		int quality = 100;
		OutputStream stream = null;
		File photo = new File(profilePath);
		try
		{
			stream = new FileOutputStream(photo);
			bitmap.compress(format, quality, stream);
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/** 检查sd卡是否存在 */
	private boolean isSdcardExisting()
	{
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}

	/** 相机拍摄照片的存储位置 */
	private Uri getImageUri()
	{
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME));
	}

	/** 调用系统的裁剪功能 */
	public void resizeImage(Uri uri)
	{
		// Asks for a square 1:1 crop scaled to 300x300. return-data true makes the cropper return
		// the bitmap in the result extras under "data", which showResizeImage reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	private void showResizeImage(Intent data)
	{
		Bundle extras = data.getExtras();
		// 裁剪结果在 extras 中以 "data" 为key的 Bitmap 对象返回

		if (extras != null)
		{
			// The cropped bitmap is saved to profilePath and then reloaded from that file for
			// display, so the icon shows what was written to disk.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);

			saveDrawable(drawable);// 保存到头像存储路径
			kvProfile.getIvIcon().setImageDrawable(
					Drawable.createFromPath(profilePath));// 显示在UI界面

			showProgress(getString(R.string.profile_uploading));
			// For example, regID 42 and phone 5550100 give Const.url +
			// "/profileUpload?userID=42&Phone=5550100".
			final String targetURL = Const.url + "/profileUpload"
					+ "?userID="
					+ userInfo.getRegID()
					+ "&Phone="
					+ userInfo.getMobileNo();
			// The upload runs in doInBackground off the UI thread. onPostExecute runs on the UI
			// thread, closes the progress shown above, and toasts the result.
			new AsyncTask<String, Integer, Boolean>()
			{
				@Override
				protected Boolean doInBackground(String... arg)
				{
					return uploadFile(targetURL, profilePath);
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					dismissProgress();
					Toast.makeText(
							UpdateUserInfoActivity.this,
							result ? getString(R.string.upload_success)
									: getString(R.string.upload_failed),
							Toast.LENGTH_SHORT).show();
				};
			}.execute();

		}
	}

	/**
	 * Posts the file as one chunked multipart part with a 5000 ms connection timeout. It returns
	 * true only for HTTP 200; any HttpException or IOException returns false.
	 */
	public boolean uploadFile(String targetURL, String path)
	{
		File targetFile = new File(path);// 找到文件目录
		PostMethod filePost = new PostMethod(targetURL);// 使用post方式提交数据

		try
		{
			@SuppressWarnings("deprecation")
			Part[] parts =
			{ new FilePart(targetFile.getName(), targetFile) };
			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));
			logger.debug("upload file name={},size={},path={}",
					targetFile.getAbsolutePath(), targetFile.length(), path);
			HttpClient client = new HttpClient();
			filePost.setContentChunked(true);// 以chunked的形式发送请求
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(5000);

			int status = client.executeMethod(filePost);
			if (status == HttpStatus.SC_OK)
			{
				System.out.println("上传成功");
				// 上传成功
			} else
			{
				System.out.println("上传失败");
				// 上传失败
			}

			System.err.println(filePost.getStatusLine());
			// 这里仅仅用于调试，输出服务器返回的字符串
			System.err.println();
			InputStream stream = filePost.getResponseBodyAsStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					stream, "UTF-8"));
			StringBuffer buf = new StringBuffer();
			String line;
			// The response body is read line by line only to print it to stderr; it has no effect
			// on the return value.
			while (null != (line = br.readLine()))
			{
				buf.append(line).append("\n");
			}
			System.err.println(buf.toString());
			filePost.releaseConnection();
			return status == HttpStatus.SC_OK;
		} catch (HttpException e1)
		{
			e1.printStackTrace();
			return false;
		} catch (FileNotFoundException e3)
		{
			e3.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e2)
		{
			e2.printStackTrace();
			return false;
		} catch (IOException e4)
		{
			e4.printStackTrace();
			return false;
		} finally
		{
			// Releases the connection on every path, including when an exception is thrown.
			filePost.releaseConnection();
		}
	}

	/**
	 * Replaces the default back behaviour: super is not called, and it returns to MainActivity
	 * with CURRENT_PAGE 3, the same intent the back arrow sends.
	 */
	@Override
	public void onBackPressed()
	{
		//goback to main activity
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_PAGE", 3);
		ActivityUtil.backToActivity(this, intent);
	}
}
