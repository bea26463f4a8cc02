/*
 * Tests registration reached from the sign-in screen. A valid form signs up, stores the login and
 * opens the menu. Blank fields, mismatched passwords, a malformed email and a taken email each
 * show a message instead.
 */
package com.sg.dorvonor.activities;

import android.widget.TextView;

import com.sg.dorvonor.AppTestBase;
import com.sg.dorvonor.R;
import com.sg.dorvonor.util.LoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends AppTestBase {

	/**
	 * The field ids in the order register fills them, so its arguments are first name, last name,
	 * display name, email, password, confirmation and cell.
	 */
	private static final int[] FIELDS = {R.id.txtFirstName, R.id.txtLastName, R.id.txtDisplayName, R.id.txtEmail,
			R.id.txtPassword, R.id.txtConfirm, R.id.txtCell};

	/** Opens registration from the sign-in screen, fills the form and signs up. */
	private RegisterActivity register(String... values) {
		Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.btnRegister).performClick();
		assertStarted(RegisterActivity.class);
		// Robolectric only records the started intent, so a new RegisterActivity is set up by
		// hand.
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		for (int i = 0; i < FIELDS.length; i++) {
			((TextView) activity.findViewById(FIELDS[i])).setText(values[i]);
		}
		activity.findViewById(R.id.btnSignUp).performClick();
		return activity;
	}

	@Test
	public void signUpLogsInAndOpensTheMenu() throws Exception {
		RegisterActivity activity = register("Ann", "Lee", "ann", "ann@example.org", "secret", "secret", "555");
		waitFor(activity::isFinishing);
		assertStarted(MenuActivity.class);
		assertTrue(LoginHelper.isLoggedIn());
		// The first user on a fresh server gets id "1", and no voucher means a credit of "0".
		assertEquals("1", LoginHelper.getUserID());
		assertEquals("0", LoginHelper.getCredit());
	}

	@Test
	public void theFormIsCheckedBeforeItIsSent() throws Exception {
		// Each case changes one field of the valid form: a blank cell, a different confirmation,
		// or an email without @.
		register("Ann", "Lee", "ann", "ann@example.org", "secret", "secret", " ");
		assertEquals("Please fill in all fields.", waitForMessage());
		register("Ann", "Lee", "ann", "ann@example.org", "secret", "secrets", "555");
		assertEquals("The passwords do not match.", waitForMessage());
		register("Ann", "Lee", "ann", "ann.example.org", "secret", "secret", "555");
		assertEquals("Please enter a valid email address.", waitForMessage());
		assertFalse(LoginHelper.isLoggedIn());
	}

	@Test
	public void aTakenEmailShowsTheServersMessage() throws Exception {
		signUp("ann@example.org");
		RegisterActivity activity = register("Ann", "Lee", "ann", "ann@example.org", "secret", "secret", "555");
		assertEquals("This email is already registered.", waitForMessage());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void signInGoesBackToTheSignInScreen() {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		activity.findViewById(R.id.btnSignIn).performClick();
		assertTrue(activity.isFinishing());
		assertStarted(LoginActivity.class);
	}
}
