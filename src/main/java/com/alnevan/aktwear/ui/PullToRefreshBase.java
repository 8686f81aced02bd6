package com.alnevan.aktwear.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.alnevan.aktwear.ui.ILoadingLayout.State;

/**
 * Wraps a scrollable view T with a header above it and a footer below it. Pulling down while T is
 * at its top shows the header; letting go once the header is fully out starts a refresh
 * (OnRefreshListener.onPullDownToRefresh) and keeps the header shown until
 * onPullDownRefreshComplete. Pulling up at the bottom does the same with the footer and
 * onPullUpToRefresh, when pull-load is enabled. The pull moves the three views together by a
 * vertical offset.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public interface OnRefreshListener<V extends View> {
		/** The header was pulled out and let go, or doPullRefreshing ran. */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** The footer was pulled out and let go. */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger travel per pixel of pull, so the pull feels heavier than a scroll. */
	private static final float FRICTION = 2.0f;
	private static final long SCROLL_DURATION = 200;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;

	private int mTouchSlop;
	private float mLastMotionY;
	/** 1 while the header is being pulled, -1 while the footer is, 0 otherwise. */
	private int mDragging;
	/** Current pull in pixels: above 0 shows the header, below 0 the footer. */
	private float mOffset;
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshableView = createRefreshableView(context, attrs);
		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mFooterLayout.setVisibility(mPullLoadEnabled ? VISIBLE : GONE);
	}

	/** Creates the scrollable view this widget wraps. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first line, so a pull down may start. */
	protected abstract boolean isReadyForPullDown();

	/** True when the refreshable view shows its last line, so a pull up may start. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		mPullRefreshEnabled = enabled;
		mHeaderLayout.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setPullLoadEnabled(boolean enabled) {
		mPullLoadEnabled = enabled;
		mFooterLayout.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	/**
	 * After delayMillis, shows the header as refreshing and calls onPullDownToRefresh, as a pull
	 * would. It runs even when a refresh is already going, so callers can ask for new data.
	 */
	public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDownRefreshing(smoothScroll);
			}
		}, delayMillis);
	}

	/** Ends a pull-down refresh: the header slides back out of sight. */
	public void onPullDownRefreshComplete() {
		if (mHeaderLayout.getState() == State.REFRESHING) {
			mHeaderLayout.setState(State.RESET);
			if (mDragging == 0) {
				moveTo(0, true);
			}
		}
	}

	/** Ends a pull-up refresh: the footer slides back out of sight. */
	public void onPullUpRefreshComplete() {
		if (mFooterLayout.getState() == State.REFRESHING) {
			mFooterLayout.setState(State.RESET);
			if (mDragging == 0) {
				moveTo(0, true);
			}
		}
	}

	private void startPullDownRefreshing(boolean smoothScroll) {
		mHeaderLayout.setState(State.REFRESHING);
		moveTo(mHeaderLayout.getContentSize(), smoothScroll);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	private void startPullUpRefreshing() {
		mFooterLayout.setState(State.REFRESHING);
		moveTo(-mFooterLayout.getContentSize(), true);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private boolean isRefreshing() {
		return mHeaderLayout.getState() == State.REFRESHING
				|| mFooterLayout.getState() == State.REFRESHING;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mDragging = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == 0) {
				startDragIfPulled(ev.getY());
			}
			break;
		default:
			break;
		}
		return mDragging != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch: keep the gesture so it can still pull.
			mLastMotionY = ev.getY();
			mDragging = 0;
			return mPullRefreshEnabled || mPullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			if (mDragging == 0) {
				startDragIfPulled(ev.getY());
			} else {
				pull((ev.getY() - mLastMotionY) / FRICTION);
				mLastMotionY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging != 0) {
				release();
				mDragging = 0;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/** Starts a drag once the finger has moved past the touch slop toward an edge that is ready. */
	private void startDragIfPulled(float y) {
		float deltaY = y - mLastMotionY;
		if (isRefreshing() || Math.abs(deltaY) < mTouchSlop) {
			return;
		}
		if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown()) {
			mDragging = 1;
		} else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp()) {
			mDragging = -1;
		}
		if (mDragging != 0) {
			mLastMotionY = y;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
		}
	}

	private void pull(float delta) {
		if (mDragging > 0) {
			float offset = Math.max(0, mOffset + delta);
			int size = mHeaderLayout.getContentSize();
			setOffset(offset);
			if (size > 0) {
				mHeaderLayout.onPull(offset / size);
			}
			mHeaderLayout.setState(offset > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		} else {
			float offset = Math.min(0, mOffset + delta);
			int size = mFooterLayout.getContentSize();
			setOffset(offset);
			if (size > 0) {
				mFooterLayout.onPull(-offset / size);
			}
			mFooterLayout.setState(-offset > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		}
	}

	private void release() {
		LoadingLayout layout = mDragging > 0 ? mHeaderLayout : mFooterLayout;
		if (layout.getState() == State.RELEASE_TO_REFRESH) {
			if (mDragging > 0) {
				startPullDownRefreshing(true);
			} else {
				startPullUpRefreshing();
			}
		} else if (layout.getState() == State.REFRESHING) {
			// doPullRefreshing ran during the drag: keep the layout shown
			moveTo(mDragging * layout.getContentSize(), true);
		} else {
			layout.setState(State.RESET);
			moveTo(0, true);
		}
	}

	private void moveTo(float offset, boolean smooth) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!smooth) {
			setOffset(offset);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, offset);
		mAnimator.setDuration(SCROLL_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** Moves the refreshable view by offset and keeps the header and footer next to it. */
	private void setOffset(float offset) {
		mOffset = offset;
		mRefreshableView.setTranslationY(offset);
		mHeaderLayout.setTranslationY(offset - mHeaderLayout.getHeight());
		mFooterLayout.setTranslationY(offset + mFooterLayout.getHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDragging == 0 && (mAnimator == null || !mAnimator.isRunning())) {
			// A refresh started before the first layout had no header size yet.
			if (mHeaderLayout.getState() == State.REFRESHING) {
				mOffset = mHeaderLayout.getContentSize();
			} else if (mFooterLayout.getState() == State.REFRESHING) {
				mOffset = -mFooterLayout.getContentSize();
			}
		}
		setOffset(mOffset);
	}
}
