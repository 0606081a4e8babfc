/*
 * Base for list screens that fetch the next page when the list is scrolled to its end. The
 * next-page cursor lives in the static Constants fields, so it is shared with whatever else reads
 * or clears them. Subclasses supply the URL and request code, and their downloaded callback must
 * clear loadingMore, or no further page is ever requested.
 */
package com.torrorix.activities;

import android.widget.AbsListView;

import com.torrorix.reposter.net.DownloadListener;
import com.torrorix.reposter.net.RestogramNetworkTask;

public abstract class OnScrollNextPageLoader extends BaseActivity implements AbsListView.OnScrollListener, DownloadListener {

	/**
	 * Set while a page request is in flight, so repeated scroll callbacks at the bottom start only
	 * one request.
	 */
	protected boolean loadingMore = false;
	protected boolean isVineFirstScroll = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 10 and visibleItemCount 6 with totalItemCount 16 gives 16, so
		// the last row is on screen and a load starts. An empty list (0 + 0 == 0) also matches.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen == totalItemCount) {
			// initiate internet request

			if (!loadingMore) {
				loadingMore = true;
				RestogramNetworkTask task = new RestogramNetworkTask();
				task.setRequest_code(getRequestCode());
				task.setListener(this);
				task.setActivityMode(mode);

				if (mode == ActivityMode.INSTAGRAM) {
					if (Constants.nextInstagramUrl != null) {
						task.execute(Constants.nextInstagramUrl);
					} else {
						loadingMore = false;
					}

				} else {
					// The text "null" counts as no next page. The first time this branch runs in
					// Vine mode, no request is sent; only the flag is cleared, so Vine paging
					// begins on a later bottom hit.
					if(Constants.nextVinePage != null && !Constants.nextVinePage.equals("null") && !isVineFirstScroll) {
						ReposterManager session = new ReposterManager(this);
						task.execute(getLoadUrl() + "?page=" + Constants.nextVinePage, session.getVineKey());
					} else {
						loadingMore = false;
						isVineFirstScroll = false;
					}
				}
			}

		}

	}

	protected abstract String getLoadUrl();

	protected abstract int getRequestCode();

}
