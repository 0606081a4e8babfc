/*
 * Entry screen that sends a user who already has a saved session on to the home screen, and
 * otherwise offers a login button that opens LoginActivity in the current mode. Instagram mode
 * checks the stored access token, and any other mode checks the stored Vine user id.
 */
package com.torrorix.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.view.Menu;
import com.crashlytics.android.Crashlytics;
import com.torrorix.R;

import java.io.File;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Delete the ffmpeg licence file
		File farPath = new File(TorroRix.BASEDIR + "/videokit/ffmpeglicense.lic");
		try {
			if (farPath.exists()) {
				farPath.delete();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_main;
	}

	public void launch_gp_vw(View v) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.videowhiz"));
		startActivity(i);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	protected void initGui() {
		Crashlytics.start(this);

		getSupportActionBar().hide();

		ReposterManager session = new ReposterManager(this);

		// With no token in Instagram mode, nothing happens here and the login button keeps its
		// layout text.
		if(mode == ActivityMode.INSTAGRAM) {
			if (session.getAccessToken() != null) {
				movetohome();
			}
		} else {
			if (session.getVineUserId() != null) {
				movetohome();
			} else {
				Button loginButton = (Button) findViewById(R.id.login_btn);
				loginButton.setText("Login With Vine");
			}
		}
	}

	public void login(View view) {
		Intent nextactivity = new Intent(this,LoginActivity.class);
		// The mode travels with the intent so LoginActivity logs in against the same service.
		nextactivity.putExtra("activity_mode", mode);
		startActivity(nextactivity);
	}

}
