/*
 * Full-screen camera that saves a JPEG picture when the screen is tapped or when the band sends a
 * remote shutter code. Either trigger asks for autofocus, and the focus callback takes the
 * picture. The picture callback writes the bytes to a timestamped file under DCIM, restarts the
 * preview and plays a click sound. The camera is opened when the preview surface is created and
 * released when it is destroyed. The wake lock, the orientation listener and the remote-shutter
 * registration follow onStart and onStop. The orientation listener records an EXIF orientation,
 * which setCameraOrientation turns into a preview rotation.
 */
package com.alnevan.aktwear.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.OnRemoteControlTakePicListener;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.util.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity implements OnRemoteControlTakePicListener{
	/** Camera instance */
	private Camera camera;
	/** SurfaceView instance to preview the camera feed */
	private SurfaceView previewSV;

	/** Media type code for an image */
	public static final int MEDIA_TYPE_IMAGE = 1;

	/** Media type code for a video */
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Plays the click sound after each picture that is saved.
	 */
	MediaPlayer mediaPlayer;

	OrientationEventListener mScreenOrientationEventListener;

	/*
	 * mScreenExifOrientation 是支持摄像头横、竖屏切换，为Camera Exif 设置属性，最终旋转显示图片
	 */
	private int mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
	/**
	 * A dim-screen wake lock that keeps the display on while the camera is in use.
	 */
	PowerManager.WakeLock wl;

	private MApp mApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_layout);
		mApp = (MApp) getApplication();	
		//使屏幕常亮
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Held from onCreate; released when the screen stops and taken again when it starts.
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire();

		mediaPlayer = MediaPlayer.create(this, R.raw.camera_click);

		previewSV = (SurfaceView) findViewById(R.id.previewSV);
		// Push-buffer surfaces are needed for camera preview on older Android versions, and later
		// versions ignore this setting.
		previewSV.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSV.getHolder().setKeepScreenOn(true);
		previewSV.getHolder().addCallback(new MyCallback());
		mScreenOrientationEventListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int orientation) {
				// Sorts the device angle into four 90-degree bands. For example 100 gives
				// ROTATE_180 and 250 gives NORMAL. Angles from 315 up to 44, and the unknown value
				// -1 reported when the device lies flat, all fall to ROTATE_90.
				if (45 <= orientation && orientation < 135) {// 手机横屏翻转
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_180;
				} else if (135 <= orientation && orientation < 225) {// 手机竖屏翻转
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_270;
				} else if (225 <= orientation && orientation < 315) {// 手机横屏

					mScreenExifOrientation = ExifInterface.ORIENTATION_NORMAL;
				} else {
					mScreenExifOrientation = ExifInterface.ORIENTATION_ROTATE_90;
				}

			}
		};
		mScreenOrientationEventListener.enable();
	}

	public void onClick(View view) {
		// Used as the tap handler. It does not take the picture directly; it waits for the focus
		// callback to do so.
		camera.autoFocus(new MyAutoFocusCallback());
	}

	private class MyAutoFocusCallback implements Camera.AutoFocusCallback{
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// The picture is taken whether or not focus succeeded. With the shutter and raw
			// callbacks null, only the JPEG callback runs.
			camera.takePicture(null, null, new MyPictureCallback());
		}
	}

	private class MyCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Opens the first back-facing camera. The preview is tied to this surface's
				// lifetime, so the camera is held only while the surface exists.
				camera = Camera.open();
				camera.setPreviewDisplay(previewSV.getHolder());
				camera.startPreview();
				// Rotates only the on-screen preview to portrait. The saved JPEG bytes are not
				// rotated.
				camera.setDisplayOrientation(90);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Release frees the camera for other apps. A new Camera.open is needed when the
			// surface comes back.
			camera.stopPreview();
			camera.release();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	}

	private class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
				// No picture folder: nothing is saved, and the preview goes on for the next shot.
				if (file == null) {
					camera.startPreview();
					return;
				}
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
				// Preview stops after takePicture, so it must be restarted before the next shot
				// can be taken.
				camera.startPreview();
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null if the folder cannot be made. The name is precise to the second, and
	 * FileOutputStream overwrites an existing file, so two shots in the same second share one
	 * path.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"AKTWear Camera");
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
		.format(new Date());
		File file = null;
		// Any type other than image or video leaves file as null, which the caller handles like a
		// missing folder.
		if (type == MEDIA_TYPE_IMAGE) {
			file = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
					+ timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			file = new File(mediaStorageDir.getPath() + File.separator + "VID_"
					+ timeStamp + ".mp4");
		}

		return file;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setCameraOrientation(camera);
	}


	private void setCameraOrientation(Camera mCamera) {
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息
		// Maps the recorded EXIF value to degrees: ROTATE_180 to 180, ROTATE_270 to 270, NORMAL to
		// 0 and anything else to 90.
		if (mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			mCamera.setDisplayOrientation(180);
		} else if (mScreenExifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			mCamera.setDisplayOrientation(270);
		} else if (mScreenExifOrientation == ExifInterface.ORIENTATION_NORMAL) {
			mCamera.setDisplayOrientation(0);
		} else {
			mCamera.setDisplayOrientation(90);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Releasing here and then checking isHeld in onStop keeps the wake lock from being
		// released twice.
		mScreenOrientationEventListener.disable();
		wl.release();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_PAGE", 3);
		ActivityUtil.backToActivity(this, intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The lock is already held on the first start, because onCreate acquired it, so the check
		// keeps it from being taken twice.
		if (!wl.isHeld()) {
			wl.acquire();
		}
		mScreenOrientationEventListener.enable();
		// Remote shutter codes are received only while this screen is started. onStop clears the
		// listener again.
		mApp.getsBle().setRemoteControlTakePicListener(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (wl.isHeld()) {
			wl.release();
		}
		mScreenOrientationEventListener.disable();
		mApp.getsBle().setRemoteControlTakePicListener(null);
	}
	
	@Override
	public void onRemoteControlTakePic(byte code) {
		switch (code) {
		// Only code 1, the shutter signal Service4Ble passes on, takes a picture; all other codes
		// are ignored.
		case 1:
			camera.autoFocus(new MyAutoFocusCallback());
			break;
		default:
			break;
		}
	}
}
