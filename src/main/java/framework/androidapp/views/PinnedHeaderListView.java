package framework.androidapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the first visible section pinned at its top. The header view
 * comes from the adapter, which must implement PinnedHeaderAdapter, and is drawn over the rows.
 */
public class PinnedHeaderListView extends ListView {

	private static final int MAX_ALPHA = 255;

	/**
	 * Adapter of a sectioned list. The state of the first visible position tells whether the
	 * pinned header is hidden, shown at the top, or pushed up by the next section's header.
	 */
	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		/**
		 * Binds the header to the section of position; alpha goes from 0 (transparent) to 255.
		 */
		void configurePinnedHeader(View header, int position, int alpha);

		View getPinnedHeaderView(ViewGroup parent);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof PinnedHeaderAdapter) {
			mAdapter = (PinnedHeaderAdapter) adapter;
			mHeaderView = mAdapter.getPinnedHeaderView(this);
		} else {
			mAdapter = null;
			mHeaderView = null;
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		configureHeaderView();
	}

	/**
	 * AbsListView calls this after each scroll of its rows.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		configureHeaderView();
	}

	private void configureHeaderView() {
		if (mHeaderView == null) {
			return;
		}
		final int position = getFirstVisiblePosition();
		final int state = getChildCount() == 0 ? PinnedHeaderAdapter.PINNED_HEADER_GONE
				: mAdapter.getPinnedHeaderState(position);
		switch (state) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
			layoutHeaderView(0);
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			// The top row ends its section: the header rides up with that row's bottom edge and
			// fades as it leaves.
			final int headerHeight = mHeaderView.getMeasuredHeight();
			final int bottom = getChildAt(0).getBottom();
			final int y = bottom < headerHeight ? bottom - headerHeight : 0;
			final int alpha = headerHeight == 0 ? MAX_ALPHA : MAX_ALPHA * (headerHeight + y) / headerHeight;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			layoutHeaderView(y);
			break;
		default:
			mHeaderView.setVisibility(View.GONE);
			break;
		}
	}

	private void layoutHeaderView(int y) {
		mHeaderView.setVisibility(View.VISIBLE);
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderView.getVisibility() == View.VISIBLE) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
