package com.fensaro.confectionerynews.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.confectionerynews.R;

/**
 * A ListView that refreshes when it is pulled down from its top. Its own header, first of the
 * list's headers, reads "pull" while pulled, "release" once pulled far enough, then "loading"
 * from the release until onRefreshComplete. Headers, footers and scroll listener set by the
 * caller work as on any ListView.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** Pull distance, in dp, past which a release refreshes */
	private static final int RELEASE_DISTANCE_DP = 60;

	private OnRefreshListener mOnRefreshListener;
	private View mHeader;
	private TextView mHeaderText;
	private View mHeaderProgress;
	private int mState = IDLE;
	private int mReleaseDistance;

	/** Y of the touch where the pull began, or -1 while the list is not held at its top */
	private float mStartY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		mReleaseDistance = (int) (RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density);
		// Added before any caller's header or adapter, and not selectable, so a tap on it is no
		// item click.
		addHeaderView(mHeader, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Hides the header once the refresh the listener started has ended.
	 */
	public void onRefreshComplete() {
		setState(IDLE, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the list pulls as any ListView, with no header.
		if (mState != REFRESHING && mOnRefreshListener != null) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mStartY = -1;
				if (mState == RELEASE) {
					setState(REFRESHING, 0);
					mOnRefreshListener.onRefresh();
				} else {
					setState(IDLE, 0);
				}
			} else if (action == MotionEvent.ACTION_DOWN || mStartY < 0) {
				mStartY = isAtTop() ? event.getY() : -1;
			} else if (action == MotionEvent.ACTION_MOVE) {
				// Half the finger's way, so the header follows it with some resistance.
				int pull = (int) (event.getY() - mStartY) / 2;
				setState(pull <= 0 ? IDLE : pull < mReleaseDistance ? PULL : RELEASE, pull);
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	/**
	 * The header is empty while idle; pulled, it grows by the pull and tells what a release does.
	 */
	private void setState(int state, int pull) {
		mState = state;
		mHeader.setPadding(0, Math.max(pull - mReleaseDistance / 2, 0), 0, 0);
		mHeaderText.setVisibility(state == IDLE ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == PULL) {
			mHeaderText.setText(R.string.pull_to_refresh_pull);
		} else if (state == RELEASE) {
			mHeaderText.setText(R.string.pull_to_refresh_release);
		} else if (state == REFRESHING) {
			mHeaderText.setText(R.string.pull_to_refresh_loading);
		}
	}
}
