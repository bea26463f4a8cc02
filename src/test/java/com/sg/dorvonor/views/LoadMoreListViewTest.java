/*
 * Drives LoadMoreListView under Robolectric by calling its scroll callbacks directly, and counts
 * how often its delegate asks for more rows. Only an idle state reached at the last row after a
 * downward move should ask. Settling at the top, a fling still in progress, or settling at the end
 * after an upward move should not.
 */
package com.sg.dorvonor.views;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

	private int loads;

	@Test
	public void itAsksForMoreOnlyWhenADownwardScrollSettlesAtTheEnd() {
		Context context = RuntimeEnvironment.getApplication();
		String[] rows = new String[30];
		java.util.Arrays.fill(rows, "row");
		LoadMoreListView list = new LoadMoreListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		list.delegate = v -> loads++;
		layOut(list);

		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("settled at the top", 0, loads);

		// Selecting the last of the 30 rows and laying out again moves the visible window to the
		// end of the list.
		list.setSelection(29);
		layOut(list);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		assertEquals("still moving", 0, loads);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("settled at the end after scrolling down", 1, loads);

		int first = list.getFirstVisiblePosition();
		// First visible position goes from first-1 to first, then stays while one fewer row is
		// shown. The last visible position therefore drops by one on the final call, which makes
		// it an upward move.
		list.onScroll(list, first - 1, list.getChildCount(), 30);
		list.onScroll(list, first, list.getChildCount(), 30);
		list.onScroll(list, first, list.getChildCount() - 1, 30);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("settled at the end after scrolling up", 1, loads);
	}

	/**
	 * A fixed 200 by 300 measure and layout gives the list real children, so visible positions and
	 * child counts mean something.
	 */
	private static void layOut(LoadMoreListView list) {
		int exactly = View.MeasureSpec.EXACTLY;
		list.measure(View.MeasureSpec.makeMeasureSpec(200, exactly), View.MeasureSpec.makeMeasureSpec(300, exactly));
		list.layout(0, 0, 200, 300);
	}
}
