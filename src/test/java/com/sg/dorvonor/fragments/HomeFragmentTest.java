/*
 * Tests the Home screen inside MenuActivity. Its banner flipper of featured streams flips on a
 * timer, follows swipes and opens the shown stream on a tap. Each of its tab pages loads a page of
 * rows when shown and another when the list is scrolled to the end. Helpers look each page's list
 * up afresh because a page's view is rebuilt when rows arrive, and they wait for the progress
 * dialog to close before counting.
 */
package com.sg.dorvonor.fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.activities.MatchDetailActivity;
import com.sg.dorvonor.activities.MenuActivity;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.views.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {

	private MenuActivity menu;

	private void openHome() throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		// Four banners means the featured request has come back.
		waitFor(() -> ((ViewFlipper) menu.findViewById(R.id.vf_banner)).getChildCount() == 4);
	}

	private static StreamModel opened() {
		return assertStarted(MatchDetailActivity.class).getParcelableExtra(MatchDetailActivity.EXTRA_STREAM_MODEL);
	}

	private static void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// A down, move and up along y = 50 make a swipe when fromX and toX differ and a tap when
		// they are equal; the 400 ms idle lets the resulting posted work finish.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 50, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The list of the tab's page as it is now: a page is rebuilt when its rows arrive. */
	private LoadMoreListView list(Class<? extends Fragment> page) {
		HomeFragment home = (HomeFragment) menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
			if (page.isInstance(fragment) && fragment.getView() != null) {
				return (LoadMoreListView) fragment.getView().findViewById(R.id.listView);
			}
		}
		// Null while no page of that class has a view yet, which waitForRows polls through.
		return null;
	}

	private void waitForRows(Class<? extends Fragment> page, int rows) throws Exception {
		waitFor(() -> list(page) != null && list(page).getCount() == rows && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Scrolls the list down to its last row and lets it settle, as a finger does. */
	private static void scrollToEnd(LoadMoreListView list) {
		// setSelection moves the list without a fling, so the idle scroll state that the list
		// reacts to is sent by hand.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void bannersShowTheFeaturedStreamsFlipAndOpenDetails() throws Exception {
		logIn("ann@example.org", null);
		openHome();
		ViewFlipper flipper = (ViewFlipper) menu.findViewById(R.id.vf_banner);
		assertEquals("MATCH ENDED", text(flipper.getChildAt(0), R.id.lblStatus));
		assertEquals("Gold Stars", text(flipper.getChildAt(1), R.id.lblTeam1));
		assertEquals("UPCOMING", text(flipper.getChildAt(1), R.id.lblStatus));
		assertEquals("MATCH DRAWN", text(flipper.getChildAt(2), R.id.lblStatus));
		assertEquals("Score 2 - 1", text(flipper.getChildAt(3), R.id.lblTime));

		assertEquals(0, flipper.getDisplayedChild());
		// Robolectric on SDK 35 tells the views their window is gone; on a device it shows.
		flipper.dispatchWindowVisibilityChanged(View.VISIBLE);
		// 5.1 s of looper time moves the flipper on by exactly one child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals(1, flipper.getDisplayedChild());
		// A rightward drag shows the next child and a leftward one the previous; the final tap
		// opens the shown stream, child 1, whose id is 7.
		touch(flipper, 50, 300);
		assertEquals(2, flipper.getDisplayedChild());
		touch(flipper, 300, 50);
		assertEquals(1, flipper.getDisplayedChild());
		touch(flipper, 100, 100);
		assertEquals("7", opened().id);
	}

	@Test
	public void tabsLoadAPageWhenShownAndTheNextAtTheEndUntilOneIsEmpty() throws Exception {
		String id = logIn("ann@example.org", "FIFTY-0001");
		// Subscribing to program 25, after a voucher has given credit, puts one row in My streams.
		post(Constants.WEB_SUBSCRIBE_URL, "programid=25&deviceid=0&userid=" + id);
		openHome();
		waitForRows(MyStreamsFragment.class, 1);

		((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(1);
		// Scheduled streams come as a full page of 20, then 4 more, then an empty page. After the
		// empty page, scrolling sends no request, which shows as no new progress dialog.
		waitForRows(ScheduledStreamsFragment.class, 20);
		scrollToEnd(list(ScheduledStreamsFragment.class));
		waitForRows(ScheduledStreamsFragment.class, 24);
		scrollToEnd(list(ScheduledStreamsFragment.class));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Dialog last = ShadowDialog.getLatestDialog();
		scrollToEnd(list(ScheduledStreamsFragment.class));
		assertSame("no request after an empty page", last, ShadowDialog.getLatestDialog());
		assertEquals(24, list(ScheduledStreamsFragment.class).getCount());

		list(ScheduledStreamsFragment.class).performItemClick(null, 0, 0);
		// Row 0 is program 24, passed on to the detail screen in the intent.
		assertEquals("24", opened().id);

		((ViewPager) menu.findViewById(R.id.pager)).setCurrentItem(2);
		waitForRows(VODFragment.class, 4);
	}

	@Test
	public void leavingHomeBeforeTheBannersArriveIsSafe() throws Exception {
		logIn("ann@example.org", null);
		// The stand-in answers under its own lock: holding it keeps the replies back until Home is left.
		synchronized (api) {
			menu = Robolectric.setupActivity(MenuActivity.class);
			((ListView) menu.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
			menu.getSupportFragmentManager().executePendingTransactions();
		}
		// Lets every reply come back, the featured one included, and hands them to the main thread.
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
				&& !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		// The account summary showing credit 0 is still in place after the late replies, so they
		// did not disturb the new screen.
		assertEquals("0", text(menu.findViewById(R.id.content_frame), R.id.lblCredit));
	}
}
