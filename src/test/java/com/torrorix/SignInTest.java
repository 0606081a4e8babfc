/*
 * Covers Instagram and Vine sign-in, the stored session that follows, and logout, reading results
 * through a ReposterManager on the application context. vineLogin goes from the Vine-mode start
 * screen to the login form and fills it; tests then tap, wait for the login screen to finish or
 * show a message, and follow to the next activity.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.MainActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Reads the same stored session the screens write.
	 */
	private final ReposterManager session = new ReposterManager(RuntimeEnvironment.getApplication());

	/** Opens the Vine login screen from the start and types into its fields. */
	private static Activity vineLogin(String username, String password) {
		Activity main = AppRun.launch(new Intent().putExtra("activity_mode", ActivityMode.VINE));
		main.findViewById(R.id.login_btn).performClick();
		Activity login = AppRun.follow(main);
		((TextView) login.findViewById(R.id.vine_username)).setText(username);
		((TextView) login.findViewById(R.id.vine_password)).setText(password);
		return login;
	}

	@Test
	public void instagramSignInStoresTheSelfUserAndOpensTheTabs() throws Exception {
		TabActivity tabs = (TabActivity) AppRun.signInInstagram("sunny_days");
		assertEquals(ActivityMode.INSTAGRAM, tabs.getActivityMode());
		assertEquals("token-sunny", session.getAccessToken());
		assertEquals("1001", session.getId());
		assertEquals("sunny_days", session.getUsername());
		assertEquals("Sunny Days", session.getName());
	}

	@Test
	public void vineSignInStoresTheKeyAndTheNextStartGoesToTheTabs() {
		Activity login = vineLogin("sunny_days", "");
		login.findViewById(R.id.vine_login_btn).performClick(); // an empty field sends nothing
		((TextView) login.findViewById(R.id.vine_password)).setText("sunny-pw");
		login.findViewById(R.id.vine_login_btn).performClick();
		// The login answer arrives asynchronously, so the test waits for the screen to close.
		AppRun.waitFor(login::isFinishing);
		// A successful login leaves the message field empty.
		assertEquals("", ((TextView) login.findViewById(R.id.login_message)).getText().toString());
		TabActivity tabs = AppRun.follow(login);
		assertEquals(ActivityMode.VINE, tabs.getActivityMode());
		assertEquals("1001", session.getVineUserId());
		assertEquals("vinekey-sunny", session.getVineKey());

		// With a Vine key stored, the start screen closes at once and hands over to the tabs.
		Activity main = AppRun.launch(new Intent().putExtra("activity_mode", ActivityMode.VINE));
		assertTrue(main.isFinishing());
		assertTrue(AppRun.follow(main) instanceof TabActivity);
	}

	@Test
	public void refusedVineSignInShowsTheMessageAndStoresNothing() {
		Activity login = vineLogin("sunny_days", "wrong");
		login.findViewById(R.id.vine_login_btn).performClick();
		TextView message = (TextView) login.findViewById(R.id.login_message);
		// Waits for the message, since the refusal arrives asynchronously.
		AppRun.waitFor(() -> message.length() > 0);
		assertEquals("That username or password is incorrect.", message.getText().toString());
		assertFalse(login.isFinishing());
		assertNull(session.getVineUserId());
		assertNull(session.getVineKey());
	}

	@Test
	public void logoutClearsTheInstagramSessionAndShowsTheLoginScreen() throws Exception {
		Activity tabs = AppRun.signInInstagram("sunny_days");
		AppRun.chooseMenuItem(tabs, R.id.action_logout);
		// Logout closes the tabs and clears token and id before the start screen shows.
		assertTrue(tabs.isFinishing());
		assertNull(session.getAccessToken());
		assertNull(session.getId());
		Activity main = AppRun.follow(tabs);
		assertTrue(main instanceof MainActivity);
		assertFalse(main.isFinishing());
		// The start screen stays open and offers login again instead of moving on.
		assertTrue(main.findViewById(R.id.login_btn).isShown());
	}
}
