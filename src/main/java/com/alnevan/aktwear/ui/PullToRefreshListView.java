/*
 * Adapts PullToRefreshBase to a plain ListView, letting a pull start only when the list cannot
 * scroll further toward that edge.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh and pull-up load.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Built without attrs, so XML attributes style the wrapper, not the list.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		// False once the first item sits fully at the top.
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullUp() {
		return !getRefreshableView().canScrollList(1);
	}
}
