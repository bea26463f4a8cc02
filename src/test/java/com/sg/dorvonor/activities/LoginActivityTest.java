/*
 * Drives the sign-in screen: launch opens it from the package's launcher intent, and signIn types
 * an email and password and presses sign in. The tests cover the jump to the menu when a login is
 * stored and the storing of a new login. They also cover the form's and the server's error
 * messages, a refused connection, and the dialog that changes BASE_URL.
 */
package com.sg.dorvonor.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.Constants;
import com.sg.dorvonor.R;
import com.sg.dorvonor.util.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Confirms the manifest makes LoginActivity the launcher before building it from that
		// intent.
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private LoginActivity signIn(String email, String password) {
		LoginActivity activity = launch();
		((TextView) activity.findViewById(R.id.txtUsername)).setText(email);
		((TextView) activity.findViewById(R.id.txtPassword)).setText(password);
		activity.findViewById(R.id.btnSignIn).performClick();
		return activity;
	}

	@Test
	public void launchShowsSignInWithoutAStoredLogin() {
		LoginActivity activity = launch();
		assertFalse(activity.isFinishing());
		assertNull(nextStartedActivity());
	}

	@Test
	public void launchOpensTheMenuWithAStoredLogin() {
		LoginHelper.login("ann@example.org", "1", "0");
		assertTrue(launch().isFinishing());
		assertStarted(MenuActivity.class);
	}

	@Test
	public void signInStoresTheLoginAndOpensTheMenu() throws Exception {
		String id = signUp("ann@example.org");
		LoginActivity activity = signIn("ann@example.org", "secret");
		waitFor(activity::isFinishing);
		assertStarted(MenuActivity.class);
		assertTrue(LoginHelper.isLoggedIn());
		assertEquals(id, LoginHelper.getUserID());
		// A user signed up without a voucher holds a credit of "0".
		assertEquals("0", LoginHelper.getCredit());
		assertEquals("ann@example.org", LoginHelper.getUsername());
	}

	@Test
	public void signInSendsANonLatinPasswordIntact() throws Exception {
		// The password is registered URL-encoded as UTF-8, so the sign-in matches only if the app
		// encodes it the same way.
		post(Constants.WEB_REGISTER_URL, "firstname=Ann&lastname=Lee&displayname=ann&cell=555&email=ann@example.org&password="
				+ URLEncoder.encode("пароль", "UTF-8"));
		LoginActivity activity = signIn("ann@example.org", "пароль");
		waitFor(activity::isFinishing);
		assertStarted(MenuActivity.class);
	}

	@Test
	public void signInShowsWhyItFailed() throws Exception {
		signUp("ann@example.org");
		signIn("ann@example.org", "wrong");
		assertEquals("Wrong email or password.", waitForMessage());

		// A password of one space is reported as a missing field.
		signIn("ann@example.org", " ");
		assertEquals("Please fill in all fields.", waitForMessage());

		// Binding port 0 takes a free port, and closing it leaves nothing listening there, so the
		// request is refused and the connection message shows.
		ServerSocket socket = new ServerSocket(0);
		Constants.BASE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/isl2014";
		socket.close();
		LoginActivity activity = signIn("ann@example.org", "secret");
		assertEquals("Unable to connect! please check your internet connection!", waitForMessage());
		assertFalse(activity.isFinishing());
		assertFalse(LoginHelper.isLoggedIn());
	}

	@Test
	public void settingsPointTheAppAtAnotherServer() {
		String old = Constants.BASE_URL;
		launch().findViewById(R.id.btnSettings).performClick();
		EditText field = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The settings field opens holding the current BASE_URL. OK stores the typed text as the
		// new BASE_URL, which the next test's startApi resets.
		assertEquals(old, field.getText().toString());
		answerDialog("http://127.0.0.1:1/api");
		assertEquals("http://127.0.0.1:1/api", Constants.BASE_URL);
	}
}
