/*
 * Tests MatchDetailsFragment on its own in a plain FragmentActivity: the stream's description and
 * price, and whether it shows the buy panel or the watch button that opens PlayerActivity with the
 * stream_url.
 */
package com.sg.dorvonor.fragments;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.R;
import com.sg.dorvonor.activities.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MatchDetailsFragmentTest extends AppTestBase {

	private View show(String... pairs) throws Exception {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		MatchDetailsFragment fragment = MatchDetailsFragment.GetNewInstance(stream(pairs));
		// commitNow attaches the fragment at once, so getView is ready when show returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment.getView();
	}

	@Test
	public void aStreamNotBoughtShowsItsDescriptionAndPrice() throws Exception {
		// Only the named fields are set and stream_url stays empty, so the stream counts as not
		// bought.
		View view = show("inforshort", "The best goals.", "price1", "5");
		assertEquals("The best goals.", text(view, R.id.lblDescription));
		assertEquals("5", text(view, R.id.lblPrice1));
		assertEquals(View.VISIBLE, view.findViewById(R.id.rl_buy).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.rl_bought).getVisibility());
	}

	@Test
	public void watchOpensThePlayerOnABoughtStream() throws Exception {
		View view = show("inforshort", "The best goals.", "price1", "5", "stream_url", "http://127.0.0.1/streams/25.m3u8");
		// A non-empty stream_url hides the buy panel.
		assertEquals(View.GONE, view.findViewById(R.id.rl_buy).getVisibility());
		view.findViewById(R.id.btnWatchMatch).performClick();
		assertEquals("http://127.0.0.1/streams/25.m3u8", assertStarted(PlayerActivity.class).getStringExtra(PlayerActivity.EXTRA_URL));
	}
}
