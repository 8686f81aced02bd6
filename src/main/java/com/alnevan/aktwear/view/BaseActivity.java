package com.alnevan.aktwear.view;

import android.app.Activity;
import android.os.Bundle;

import com.alnevan.aktwear.MApp;

/**
 * Base of the plain (non-server) setting screens: gives them the application as mApp.
 */
public class BaseActivity extends Activity {

	public MApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MApp) getApplication();
	}
}
