package com.torrorix;

import android.app.Activity;
import android.content.Intent;

import com.torrorix.activities.ActivityMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app as the launcher does and prints what the screen shows. Options:
 * -Dstart.mode=VINE, -Dstart.user=USERNAME (signs that stand-in user in first).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user");
		Activity shown;
		if (user != null) {
			shown = AppRun.signInInstagram(user);
		} else {
			Intent extras = new Intent();
			extras.putExtra("activity_mode", ActivityMode.valueOf(System.getProperty("start.mode", "INSTAGRAM")));
			shown = AppRun.launch(extras);
		}
		Activity next = AppRun.follow(shown);
		if (next != null) {
			shown = next;
		}
		final Activity screen = shown;
		AppRun.waitFor(() -> screen.findViewById(R.id.progressbar) == null
				|| !screen.findViewById(R.id.progressbar).isShown());
		System.out.println(AppRun.screen(shown));
	}
}
