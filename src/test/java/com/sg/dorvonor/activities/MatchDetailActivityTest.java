/*
 * Tests the match-detail screen: buying with the stored credit or after a voucher, the server's
 * refusals, the description worked out from the score or times, and the watch button of a bought
 * stream. Purchases run against the ApiServer, whose featured list gives a program a non-empty
 * stream_url once this user has bought it. The other cases build a StreamModel directly and show
 * it through EXTRA_STREAM_MODEL.
 */
package com.sg.dorvonor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.util.LoginHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchDetailActivityTest extends AppTestBase {

	private MatchDetailActivity show(StreamModel model) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class)
				.putExtra(MatchDetailActivity.EXTRA_STREAM_MODEL, model);
		return Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
	}

	/** Program 1 as the stand-in lists it to this user: a result, for 10 credits. */
	private StreamModel programOne(String userId) throws Exception {
		// Asks for the featured list for this user; its fourth row must be program 1. The row is
		// fetched again after each purchase to see whether stream_url is filled.
		JSONObject row = post(Constants.WEB_FEATURED_STREAMS_URL + "&userid=" + userId, "").getJSONArray("data").getJSONObject(3);
		assertEquals("1", row.getString("id"));
		return new StreamModel(row);
	}

	private static String description(MatchDetailActivity activity) {
		return text(activity.getWindow().getDecorView(), R.id.lblDescription);
	}

	private static String hoursFromNow(int hours) {
		// Times are relative to the real clock because the screen judges them against the current
		// time. The long literal keeps hours * 3600000 from overflowing int.
		return StreamModel.getServerDateFormat().format(new Date(System.currentTimeMillis() + hours * 3600000L));
	}

	private static StreamModel live(int startHours, int endHours) throws Exception {
		return stream("id", "9", "stream_type", "live", "infotype", "upcoming", "start_time", hoursFromNow(startHours),
				"end_time", hoursFromNow(endHours));
	}

	private static StreamModel result(String score1, String score2) throws Exception {
		return stream("id", "9", "name1", "A", "name2", "B", "stream_type", "live", "infotype", "result",
				"team1_score", score1, "team2_score", score2);
	}

	@Test
	public void aPriceBelowTheCreditBuysAtOnceAndStoresTheNewBalance() throws Exception {
		String id = logIn("ann@example.org", "TWENTY-0001");
		MatchDetailActivity activity = show(programOne(id));
		// TWENTY-0001 gives 20 credits and the price is 10, below 20. So the button buys at once,
		// a progress dialog appears instead of a voucher prompt, and 20 - 10 leaves 10 stored.
		assertEquals("10", text(activity.getWindow().getDecorView(), R.id.lblPrice1));
		activity.findViewById(R.id.btnEnterVoucher).performClick();
		assertTrue("no voucher asked", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(activity::isFinishing);
		assertEquals("10", LoginHelper.getCredit());
		assertFalse(programOne(id).stream_url.isEmpty());
	}

	@Test
	public void aPriceEqualToTheCreditTakesAVoucherFirst() throws Exception {
		String id = logIn("ann@example.org", "TEN-0001");
		MatchDetailActivity activity = show(programOne(id));
		// TEN-0001 gives 10, equal to the price, so a voucher is asked for first. TEN-0002 raises
		// the credit to 20, and the purchase leaves 10.
		activity.findViewById(R.id.btnEnterVoucher).performClick();
		answerDialog("TEN-0002");
		waitFor(activity::isFinishing);
		assertEquals("10", LoginHelper.getCredit());
		assertFalse(programOne(id).stream_url.isEmpty());
	}

	@Test
	public void aFailedPurchaseShowsTheServersMessage() throws Exception {
		String id = logIn("ann@example.org", null);
		MatchDetailActivity activity = show(programOne(id));
		activity.findViewById(R.id.btnEnterVoucher).performClick();
		answerDialog("NO-SUCH-CODE");
		assertEquals("This voucher code is not valid or has been used.", waitForMessage());
		activity.findViewById(R.id.btnEnterVoucher).performClick();
		// With FIVE-0001 the credit is 5, still under the price of 10, so the server refuses the
		// purchase.
		answerDialog("FIVE-0001");
		assertEquals("Not enough credit: this match costs 10.", waitForMessage());
		assertFalse(activity.isFinishing());
		assertTrue(programOne(id).stream_url.isEmpty());
	}

	@Test
	public void theDescriptionFollowsTheResultOrTheTimes() throws Exception {
		// The margin is the score difference, 3 - 1 = 2, and the message names the winning side.
		assertEquals("A won the match by 2 score.", description(show(result("3", "1"))));
		assertEquals("B won the match by 1 score.", description(show(result("0", "1"))));
		assertEquals("Match was Drawn", description(show(result("2", "2"))));
		// Formatting through the server format drops seconds, so the expected text matches the
		// minute the screen shows.
		String start = new SimpleDateFormat("dd-MMM-yyyy hh:mm aa", Locale.ENGLISH)
				.format(StreamModel.getServerDateFormat().parse(hoursFromNow(2)));
		assertEquals("Match would start at " + start, description(show(live(2, 4))));
		// A match that started an hour ago and ends in an hour counts as live; one whose times are
		// both past counts as ended.
		assertEquals("Match is coming up live", description(show(live(-1, 1))));
		assertEquals("Match Ended", description(show(live(-3, -1))));
	}

	@Test
	public void aBoughtStreamShowsWatchWhichPlaysIt() throws Exception {
		StreamModel model = live(-1, 1);
		model.stream_url = Constants.BASE_URL + "/streams/9.m3u8";
		MatchDetailActivity activity = show(model);
		// A non-empty stream_url swaps the buy panel for the bought one.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bought).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_buy).getVisibility());
		activity.findViewById(R.id.btnWatchMatch).performClick();

		// Robolectric records the start without launching it, so the player is built from the
		// recorded intent to check that it loads and starts that URL.
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, assertStarted(PlayerActivity.class)).setup().get();
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(model.stream_url, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
