/*
 * Checks PinnedHeaderListView with an AdvancedHeaderListViewAdapter that groups 20 strings by
 * their first character, giving 22 rows with two section headers. ItemHolder shows a whole item
 * and HeaderHolder shows only its first letter. The test takes the pinned header view from the
 * adapter and scrolls to two positions. In section B the header shows "B" at the top. When the
 * last A row is partly scrolled out, the header shows "A" and is moved up by the same 20 px.
 */
package framework.androidapp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import framework.androidapp.adapter.AbstractViewHolder;
import framework.androidapp.adapter.AdvancedHeaderListViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinnedHeaderListViewTest {

	public static class ItemHolder extends AbstractViewHolder<String> {
		public void setContent(Context context, int position, String content, int count, Object optional) {
			get(android.R.id.text1).setText(content);
		}
	}

	/** A header shows the section letter of its items. */
	public static class HeaderHolder extends AbstractViewHolder<String> {
		public void setContent(Context context, int position, String content, int count, Object optional) {
			get(android.R.id.text1).setText(content.substring(0, 1));
		}
	}

	@Test
	public void pinsTheHeaderOfTheFirstVisibleSection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> items = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			items.add("A" + i);
		}
		for (int i = 1; i <= 10; i++) {
			items.add("B" + i);
		}
		// Rows: header A (0), A1..A10 (1-10), header B (11), B1..B10 (12-21).
		AdvancedHeaderListViewAdapter<String> adapter = new AdvancedHeaderListViewAdapter<String>(activity,
				item -> item.charAt(0), android.R.layout.simple_list_item_1, ItemHolder.class, items,
				android.R.layout.simple_list_item_1, HeaderHolder.class);
		PinnedHeaderListView list = new PinnedHeaderListView(activity);
		activity.setContentView(list);
		list.setAdapter(adapter);
		// The adapter hands out the header view the list pins, so its text and position can be
		// read directly.
		TextView header = (TextView) adapter.getPinnedHeaderView(list);

		// Row 13 is B2, inside section B, so the pinned header must show B flush with the top.
		list.setSelection(13);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("B", header.getText().toString());
		assertEquals(0, header.getTop());

		// A10 at the top, 20 px scrolled out: the header of A moves up with it.
		list.setSelectionFromTop(10, -20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("A", header.getText().toString());
		// The header's top matches the -20 offset given to setSelectionFromTop.
		assertEquals(-20, header.getTop());
	}
}
