/*
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library, which no registry serves
 * in the form the app calls (with isHeaderShown()): written from its callers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a header above a scrolling view. Pulling the view down while it is at
 * its top shows the header; releasing it once the header is fully out starts a refresh: the header
 * stays and the refresh listener is called until {@link #onRefreshComplete()} hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Where a pull starts. PULL_FROM_START: pulling down at the top.
	 */
	public enum Mode {
		PULL_FROM_START
	}

	/**
	 * Called when a pull is released far enough to refresh.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pull distance is halved into header height. */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private float mInitialY;
	private boolean mPulling = false;
	private boolean mRefreshing = false;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Makes the view that scrolls under the header; attrs are the layout's attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the view shows its first row at its top, so a pull down may start.
	 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * True while the header is out: during a pull and while refreshing.
	 */
	public boolean isHeaderShown() {
		return mHeader.getVisibility() == View.VISIBLE;
	}

	/**
	 * Ends the refresh and hides the header.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode != Mode.PULL_FROM_START || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mPulling = true;
				}
				break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode != Mode.PULL_FROM_START || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached only when no child took the touch, e.g. an empty list.
				mInitialY = ev.getY();
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				if (!mPulling && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
					mPulling = true;
				}
				if (mPulling) {
					showHeader((int) ((ev.getY() - mInitialY) / FRICTION));
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPulling) {
					mPulling = false;
					if (isHeaderShown() && mHeader.getLayoutParams().height >= mHeaderHeight) {
						startRefreshing();
					} else {
						mHeader.setVisibility(View.GONE);
					}
					return true;
				}
				return false;
		}
		return false;
	}

	/**
	 * Shows the header at the given height, or hides it at 0.
	 */
	private void showHeader(int height) {
		if (height <= 0) {
			mHeader.setVisibility(View.GONE);
			return;
		}
		mHeader.setText(height >= mHeaderHeight ? "松开刷新" : "下拉刷新");
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		mHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds the header out at its full height and calls the refresh listener.
	 */
	private void startRefreshing() {
		mRefreshing = true;
		showHeader(mHeaderHeight);
		mHeader.setText("正在刷新…");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}
}
