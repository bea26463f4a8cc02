/*
 * Tests the menu activity: its drawer swaps the fragment in content_frame and sets the title, and
 * its profile, account summary, voucher and logout entries each act on the stored login. Each test
 * signs a user up on the ApiServer first, then opens the menu, whose Home screen starts loading as
 * soon as it appears.
 */
package com.sg.dorvonor.activities;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.R;
import com.sg.dorvonor.fragments.AccountSummaryFragment;
import com.sg.dorvonor.fragments.HomeFragment;
import com.sg.dorvonor.fragments.ProfileFragment;
import com.sg.dorvonor.util.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuActivityTest extends AppTestBase {

	private MenuActivity menu;

	/** Opens the menu and lets Home load its banners and first tab; the home padding runs 100 ms in. */
	private void open() throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		// Four banners and a dismissed progress dialog mean Home has finished loading; idling 200
		// ms then runs the delayed padding too.
		waitFor(() -> ((ViewFlipper) menu.findViewById(R.id.vf_banner)).getChildCount() == 4
				&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private Fragment choose(int position) {
		((ListView) menu.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return menu.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}


	@Test
	public void drawerChoicesSwapScreensAndTheTitleStaysWhenItOpensAndCloses() throws Exception {
		logIn("ann@example.org", null);
		open();
		assertEquals("Dorvonor", menu.getSupportActionBar().getTitle());
		assertTrue(menu.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);

		assertTrue(choose(2) instanceof AccountSummaryFragment);
		assertEquals("Account summary", menu.getSupportActionBar().getTitle());
		DrawerLayout drawer = (DrawerLayout) menu.findViewById(R.id.drawer_layout);
		// Opening and closing the drawer without animation must leave the chosen screen's title in
		// place.
		drawer.openDrawer(GravityCompat.START, false);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("Account summary", menu.getSupportActionBar().getTitle());
		drawer.closeDrawer(GravityCompat.START, false);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("Account summary", menu.getSupportActionBar().getTitle());

		assertTrue(choose(1) instanceof HomeFragment);
		assertEquals("Dorvonor", menu.getSupportActionBar().getTitle());
	}

	@Test
	public void profileShowsTheSignedInName() throws Exception {
		logIn("ann@example.org", null);
		open();
		Fragment profile = choose(0);
		assertTrue(profile instanceof ProfileFragment);
		assertEquals("My profile", menu.getSupportActionBar().getTitle());
		assertEquals("ann@example.org", text(profile.getView(), R.id.lblUsername));
	}

	@Test
	public void accountSummaryFetchesShowsAndStoresTheBalance() throws Exception {
		logIn("ann@example.org", "TEN-0001");
		// The stored credit is reset to 0 while the server still holds 10, so seeing 10 proves
		// that the screen fetched the balance and wrote it back.
		LoginHelper.setCredit("0");
		open();
		TextView credit = (TextView) choose(2).getView().findViewById(R.id.lblCredit);
		waitFor(() -> credit.getText().toString().equals("10"));
		assertEquals("10", LoginHelper.getCredit());
	}

	@Test
	public void aVoucherFromTheMenuShowsTheServersMessage() throws Exception {
		String id = logIn("ann@example.org", null);
		open();
		choose(3);
		// The voucher entry opens a code dialog straight away, and TWENTY-0001 adds 20 to a zero
		// balance.
		answerDialog("TWENTY-0001");
		assertEquals("20 credits were added to your balance.", waitForMessage());
		assertEquals(20, balance(id));
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToSignIn() throws Exception {
		logIn("ann@example.org", null);
		open();
		choose(4);
		// Logout clears the login at once, with no request to wait for.
		assertFalse(LoginHelper.isLoggedIn());
		assertTrue(menu.isFinishing());
		assertStarted(LoginActivity.class);
	}
}
