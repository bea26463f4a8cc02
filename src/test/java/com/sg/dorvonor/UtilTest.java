/*
 * Checks the status, date and time that Util.loadValuesInBannerView puts in a banner. The current
 * moment is passed in, so each case is pinned to an exact time.
 */
package com.sg.dorvonor;

import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.dorvonor.model.StreamModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class UtilTest extends AppTestBase {

	/** The banner's status, date and time for the stream on the given day and hour. */
	private static String banner(StreamModel model, String now) throws Exception {
		// Inflated without a parent, since only the filled labels are read.
		View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_view_flipper, null);
		// The last argument is the moment the status is judged against, parsed with the server's
		// date format.
		Util.loadValuesInBannerView(view, model, ImageLoader.getInstance(), new DisplayImageOptions.Builder().build(),
				StreamModel.getFromDateFormat(), new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH),
				new SimpleDateFormat("hh:mm aa", Locale.ENGLISH), StreamModel.getServerDateFormat().parse(now));
		return text(view, R.id.lblStatus) + " / " + text(view, R.id.lblDate) + " / " + text(view, R.id.lblTime);
	}

	@Test
	public void theBannerStatusFollowsTheTimesAndTheResult() throws Exception {
		StreamModel live = stream("stream_type", "live", "infotype", "upcoming",
				"start_time", "2015-03-07 18:00:00", "end_time", "2015-03-07 20:00:00");
		assertEquals("UPCOMING / 07-Mar-2015 / 06:00 PM", banner(live, "2015-03-07 17:59:00"));
		// The end time itself still counts as live: 20:00:00 gives COMING UP LIVE, and one minute
		// later gives EXPIRED.
		assertEquals("COMING UP LIVE / 07-Mar-2015 / 06:00 PM", banner(live, "2015-03-07 20:00:00"));
		assertEquals("EXPIRED / 07-Mar-2015 / 06:00 PM", banner(live, "2015-03-07 20:01:00"));

		// A result shows the date of event_time rather than start_time, and the score in place of
		// the time; equal scores make it a draw.
		String[] result = {"stream_type", "live", "infotype", "result", "event_time", "2015-03-08 19:30:00",
				"start_time", "2015-03-07 18:00:00", "end_time", "2015-03-07 20:00:00", "team1_score", "1"};
		StreamModel drawn = stream(append(result, "team2_score", "1"));
		assertEquals("MATCH DRAWN / 08-Mar-2015 / Score 1 - 1", banner(drawn, "2015-03-09 10:00:00"));
		StreamModel won = stream(append(result, "team2_score", "0"));
		assertEquals("MATCH ENDED / 08-Mar-2015 / Score 1 - 0", banner(won, "2015-03-09 10:00:00"));

		// A VOD shows the event's date and clock time and is reported as ended.
		StreamModel vod = stream("stream_type", "vod", "infotype", "vod", "event_time", "2015-03-08 22:00:00");
		assertEquals("MATCH ENDED / 08-Mar-2015 / 10:00 PM", banner(vod, "2015-03-09 10:00:00"));
	}

	/**
	 * Returns a copy two entries longer with the pair at the end, leaving the shared array
	 * unchanged.
	 */
	private static String[] append(String[] pairs, String name, String value) {
		String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 2);
		all[pairs.length] = name;
		all[pairs.length + 1] = value;
		return all;
	}
}
