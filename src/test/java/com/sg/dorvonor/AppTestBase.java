/*
 * Base for the Robolectric tests: before each test it starts a fresh ApiServer and points the
 * static Constants.BASE_URL at it, and after each test it stops that server. The helpers drive the
 * app from the test thread. waitFor pumps the main looper while the app's background requests
 * finish, and the dialog helpers read and answer alert dialogs. post, signUp, balance and logIn
 * talk to the server directly over HTTP to set up or check its state. Because BASE_URL is static,
 * any test that changes it is undone by the next test's startApi.
 */
package com.sg.dorvonor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.dorvonor.model.StreamModel;
import com.sg.dorvonor.stubs.ApiServer;
import com.sg.dorvonor.util.LoginHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the API stand-in, started anew for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ApiServer api;

	@Before
	public void startApi() throws Exception {
		api = new ApiServer();
		// Every request the app builds starts from BASE_URL, so this reroutes all of them to the
		// new server, and each test begins from that server's initial data.
		Constants.BASE_URL = api.baseUrl();
	}

	@After
	public void stopApi() {
		api.stop();
	}

	/** The app's requests run on real threads: idles the main looper until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls for up to 15 s of wall-clock time. The looper is idled before each check, so
		// callbacks posted by finished background work run before the condition is read, and a
		// condition that already holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
			Thread.sleep(10);
		}
	}

	/** Waits until a dialog other than "please wait" shows, and returns its message. */
	protected static String waitForMessage() throws Exception {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise the wait
			// would end on the spinner.
			return dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog);
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types into the latest dialog's field and presses its OK button. */
	protected static void answerDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		// Idling afterwards runs whatever the click posted to the main thread, such as the start
		// of a request.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Checks that the next activity started is of the given class, and returns its intent. */
	protected static Intent assertStarted(Class<?> activity) {
		Intent intent = nextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A stream as the server sends it: every field, empty unless given as name, value pairs. */
	protected static StreamModel stream(String... pairs) throws Exception {
		JSONObject row = new JSONObject();
		for (Field field : StreamModel.class.getFields()) {
			// Every public String field is first set to empty, so the JSON carries each field as
			// the server sends it. The pairs then overwrite or add keys, and an odd number of
			// arguments throws on pairs[i + 1].
			if (field.getType() == String.class) row.put(field.getName(), "");
		}
		for (int i = 0; i < pairs.length; i += 2) row.put(pairs[i], pairs[i + 1]);
		return new StreamModel(row);
	}

	/** Posts a form to the stand-in, as the server sees any client. */
	protected JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL + path).openConnection();
		// setDoOutput makes HttpURLConnection send a POST. The form is written as given, so
		// callers must URL-encode the values themselves.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// An error status makes getInputStream throw, which fails the test.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0; ) body.write(b);
		return new JSONObject(body.toString("UTF-8"));
	}

	/** The user's balance as the stand-in holds it. */
	protected int balance(String userId) throws Exception {
		return post(Constants.WEB_BALANCE_URL + "?id=" + userId, "").getJSONArray("data").getJSONObject(0).getInt("balance");
	}

	/** Signs a user up at the stand-in with password "secret" and returns its id. */
	protected String signUp(String email) throws Exception {
		return post(Constants.WEB_REGISTER_URL, "firstname=Ann&lastname=Lee&displayname=ann&cell=555&password=secret&email=" + email)
				.getJSONObject("data").getString("id");
	}

	/** A stored login of a new user, with a voucher of the given code redeemed first if any. */
	protected String logIn(String email, String voucher) throws Exception {
		String id = signUp(email);
		// Without a voucher the stored credit is "0". With one, it is the balance the server
		// reports after redeeming it, so the stored login matches the server.
		String credit = "0";
		if (voucher != null) {
			credit = post(Constants.WEB_VOUCHER_URL, "id=" + id + "&voucher=" + voucher).getJSONObject("data").getString("balance");
		}
		LoginHelper.login(email, id, credit);
		return id;
	}
}
