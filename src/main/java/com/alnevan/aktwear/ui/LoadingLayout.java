package com.alnevan.aktwear.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevan.aktwear.R;

/**
 * Header or footer of a PullToRefreshBase: a spinner, a hint that follows the pull state, and
 * (header only) the time of the last update.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final boolean isHeader;
	private State mState = State.NONE;
	private View mContent;
	private ProgressBar mProgress;
	private TextView mHint;
	private TextView mTime;

	/**
	 * @param isHeader true for the pull-down header, false for the pull-up footer
	 */
	public LoadingLayout(Context context, boolean isHeader) {
		super(context);
		this.isHeader = isHeader;
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading, this);
		mContent = findViewById(R.id.ptr_content);
		mProgress = (ProgressBar) findViewById(R.id.ptr_progress);
		mHint = (TextView) findViewById(R.id.ptr_hint);
		mTime = (TextView) findViewById(R.id.ptr_time);
		setState(State.RESET);
	}

	@Override
	public void setState(State state) {
		if (mState == state) {
			return;
		}
		mState = state;
		switch (state) {
		case RELEASE_TO_REFRESH:
			mProgress.setVisibility(View.GONE);
			mHint.setText(isHeader ? R.string.ptr_release_to_refresh : R.string.ptr_release_to_load);
			break;
		case REFRESHING:
		case LOADING:
			mProgress.setVisibility(View.VISIBLE);
			mHint.setText(isHeader ? R.string.ptr_refreshing : R.string.ptr_loading);
			mContent.setAlpha(1f);
			break;
		case NO_MORE_DATA:
			mProgress.setVisibility(View.GONE);
			mHint.setText(R.string.ptr_no_more_data);
			break;
		default:
			// NONE, RESET and PULL_TO_REFRESH
			mProgress.setVisibility(View.GONE);
			mHint.setText(isHeader ? R.string.ptr_pull_down : R.string.ptr_pull_up);
			break;
		}
	}

	@Override
	public State getState() {
		return mState;
	}

	@Override
	public int getContentSize() {
		return getHeight();
	}

	/** Fades the content in as it is pulled out, fully shown at scale 1. */
	@Override
	public void onPull(float scaleOfLayout) {
		mContent.setAlpha(Math.min(1f, Math.max(0f, scaleOfLayout)));
	}

	/** Shows "last updated" with the given time; an empty label hides the line. */
	public void setLastUpdatedLabel(CharSequence label) {
		if (TextUtils.isEmpty(label)) {
			mTime.setVisibility(View.GONE);
		} else {
			mTime.setText(getContext().getString(R.string.ptr_last_updated, label));
			mTime.setVisibility(View.VISIBLE);
		}
	}
}
