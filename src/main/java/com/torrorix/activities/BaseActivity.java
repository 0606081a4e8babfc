package com.torrorix.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.torrorix.NavigationMap;
import com.torrorix.R;
import com.torrorix.SavedGridActivity;

/**
 * Base for the app's screens. It sets the mode, shows getLayout(), runs initGui() and handles the
 * shared options menu.
 */
public abstract class BaseActivity extends SherlockFragmentActivity {

	/**
	 * Built once by the first screen with an ad and reused by the later ones.
	 */
	public static AdRequest request;

	protected ActivityMode mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// It must be set before initGui runs.
		mode = Constants.readActivityMode(savedInstanceState, getIntent());

		setContentView(getLayout());
		initGui();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("activity_mode", mode);
		super.onSaveInstanceState(outState);
	}

	public ActivityMode getActivityMode() {
		return mode;
	}

	/**
	 * Opens the tabs on the feed tab in this screen's mode and closes this screen.
	 */
	protected void movetohome() {
		NavigationMap.navigateToTab(this, TabActivity.TAB_FEED_INTENT_VALUE, mode);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_grid, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_account:
			NavigationMap.navigateToUserAccount(mode, this);
			break;
		case R.id.action_search:
			Constants.pushActivity(SearchTags.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, mode);
			break;
		case R.id.action_saved:
			Constants.pushActivity(SavedGridActivity.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, mode);
			break;
		case R.id.action_instagram_downloader:
			Constants.pushActivity(InstagramUrlDownloader.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.INSTAGRAM);
			break;
		case R.id.action_vine_downloader:
			Constants.pushActivity(VineDownloaderActivity.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.VINE);
			break;
		case R.id.action_logout:
			ReposterManager manager = new ReposterManager(this);
			manager.resetInstagramData();

			Constants.pushActivity(MainActivity.class, this, Intent.FLAG_ACTIVITY_CLEAR_TOP, ActivityMode.INSTAGRAM);
			finish();
			break;
		}
		return true;
	}

	protected abstract int getLayout();

	protected abstract void initGui();
}
