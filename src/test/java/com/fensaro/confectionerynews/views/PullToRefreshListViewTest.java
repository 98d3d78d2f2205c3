package com.fensaro.confectionerynews.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fensaro.confectionerynews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private int mRefreshes;

	@Test
	public void pullingDownFromTheTopRefreshesUntilComplete() {
		PullToRefreshListView list = new PullToRefreshListView(mContext);
		list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		list.layout(0, 0, 480, 800);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mRefreshes++;
			}
		});
		TextView header = (TextView) list.findViewById(R.id.pull_to_refresh_text);

		drag(list, 40);
		assertEquals(0, mRefreshes);
		assertEquals(View.GONE, header.getVisibility());

		list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
		list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 410));
		assertEquals(mContext.getString(R.string.pull_to_refresh_release), header.getText());
		list.onTouchEvent(event(MotionEvent.ACTION_UP, 410));
		assertEquals(1, mRefreshes);
		assertEquals(mContext.getString(R.string.pull_to_refresh_loading), header.getText());

		// no second refresh while one runs
		drag(list, 400);
		assertEquals(1, mRefreshes);
		list.onRefreshComplete();
		assertEquals(View.GONE, header.getVisibility());
	}

	private static void drag(View view, float distance) {
		view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 10));
		view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + distance));
		view.onTouchEvent(event(MotionEvent.ACTION_UP, 10 + distance));
	}

	private static MotionEvent event(int action, float y) {
		return MotionEvent.obtain(0, 0, action, 10, y, 0);
	}
}
