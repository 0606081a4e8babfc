/*
 * Checks what the launcher's start screen does. With no session it shows a login button labelled
 * for the mode in its intent, Instagram when no intent is given; with a stored Instagram session
 * it closes itself and opens the tabs on the feed tab.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.MainActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsLoginScreenLabelledForItsMode() {
		Activity main = AppRun.launch(null);
		assertTrue(main instanceof MainActivity);
		// A null intent falls back to Instagram mode.
		assertEquals("Login With Instagram", ((Button) main.findViewById(R.id.login_btn)).getText().toString());

		Intent vine = new Intent().putExtra("activity_mode", ActivityMode.VINE);
		Button vineLogin = (Button) AppRun.launch(vine).findViewById(R.id.login_btn);
		assertEquals("Login With Vine", vineLogin.getText().toString());
	}

	@Test
	public void storedSessionGoesOnToTheFeedTab() {
		new ReposterManager(RuntimeEnvironment.getApplication())
				.storeInstagramAccessToken("token-sunny", "1001", "sunny_days", "Sunny Days");
		Activity main = AppRun.launch(null);
		// A stored session makes the start screen finish itself instead of showing the login
		// button.
		assertTrue(main.isFinishing());
		TabActivity tabs = AppRun.follow(main);
		// The tab on show is identified by the tag of the fragment in the tab content area.
		assertEquals("feed", tabs.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getTag());
	}
}
