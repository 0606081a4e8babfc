/*
 * Drives the app's browsing screens end to end under Robolectric: the feed list, the grid tabs,
 * profile and follow lists, the options menu, the start popup and the promo tab. Every test opens
 * a signed-in TabActivity through tabs(), moves lists with pull() to load further pages or to
 * refresh, and reads row counts with rows(). Server failure is simulated by pointing an API system
 * property at a port where nothing listens, and the property is set back afterwards. Clicks are
 * checked through the intents the activity queued with started().
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.Constants;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.InstagramUrlDownloader;
import com.torrorix.activities.PostsProfileActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.SearchTags;
import com.torrorix.activities.TabActivity;
import com.torrorix.activities.VineDownloaderActivity;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.net.NetworkFunctions;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Static paging state in Constants can carry over from one test to the next, which is why tabs()
 * clears it before each launch.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	/**
	 * Signs the user in to both services and starts the app in the mode, as the launcher does in a
	 * new process: with no paging state left by another test.
	 */
	static TabActivity tabs(ActivityMode mode, String id, String username, String token) {
		// Without this, a next-page cursor left by an earlier launch would make the first answer
		// come from a later page.
		Constants.cleanNextPageData();
		ReposterManager session = new ReposterManager(RuntimeEnvironment.getApplication());
		session.storeInstagramAccessToken(token, id, username, username);
		// The key keeps the username up to its first underscore, so sunny_days gives
		// vinekey-sunny.
		session.storeVineData(id, "vinekey-" + username.replaceAll("_.*", ""));
		// The launcher's screen forwards to the tabs screen, and follow starts that queued
		// activity and returns it.
		return AppRun.follow(AppRun.launch(new Intent().putExtra("activity_mode", mode)));
	}

	/**
	 * Creating the panel menu into a RoboMenu fills it with the activity's items, so findItem can
	 * locate the id before it is selected.
	 */
	static void menu(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}

	/** Rows the list's adapter holds, once the first answer came. */
	static int rows(AbsListView list) {
		// The adapter stays null until it is set, so the count is read only after it exists.
		AppRun.waitFor(() -> list.getAdapter() != null);
		// A ListView's adapter counts header and footer views as well, so these are subtracted.
		// For example, a count of 5 with one header and no footer gives 4 data rows.
		int extra = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount() : 0;
		return list.getAdapter().getCount() - extra;
	}

	/** A finger drag: scrolls to the start or the end, then pulls past the loading layout. */
	static void pull(PullToRefreshAdapterViewBase<?> view, boolean fromEnd) {
		AbsListView list = (AbsListView) view.getRefreshableView();
		// Uses canScrollList's sign convention: 1 means toward the end and -1 toward the start.
		int dir = fromEnd ? 1 : -1;
		// Scrolls in 200-pixel steps, at most 50 times, until the list cannot go further, so the
		// drag starts at an edge.
		for (int i = 0; i < 50 && list.canScrollList(dir); i++)
			list.scrollListBy(dir * 200);
		long t = SystemClock.uptimeMillis();
		// The finger moves against the scroll direction, a tenth of the view's height per step, so
		// from the end it moves up. Nine steps cover nine tenths of the height, for example 900
		// pixels in a 1000-pixel view.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, dy = -dir * view.getHeight() / 10f;
		// All events share down time t and are spaced 10 ms apart, so they read as one continuous
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 9; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
		// The finger lifts at the last move position, so the release adds no further distance.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy * 9, 0));
		// Returns only after the refresh started by the release has ended.
		AppRun.waitFor(() -> !view.isRefreshing());
	}

	static String closedPortUrl() throws IOException {
		// Binds a free port and closes it on return, giving a URL where connections are refused
		// unless something else takes the port.
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort();
		}
	}

	static Intent started(Activity activity) {
		// Each call removes one intent from the activity's queue of started activities, so
		// repeated calls read starts in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void feedListPagesRefreshesAndItsRowsOpenProfileAndRepost() throws Exception {
		// Runs the whole flow once per mode, each on a fresh launch through tabs().
		for (ActivityMode mode : ActivityMode.values()) {
			TabActivity tabs = tabs(mode, "1001", "sunny_days", "token-sunny");
			PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) tabs.findViewById(R.id.list_view);
			AbsListView list = (AbsListView) ptr.getRefreshableView();
			// The first answer fills 4 rows, and one pull from the end brings in the rest of the
			// followed users' posts.
			int all = mode == ActivityMode.INSTAGRAM ? 8 : 5; // posts (Vine: videos) of the 3 users followed
			assertEquals(4, rows(list));
			pull(ptr, true);
			assertEquals(all, rows(list));
			pull(ptr, true); // no next page: nothing more
			assertEquals(all, rows(list));
			// A pull from the start refreshes, which replaces the loaded pages with the first one,
			// so the count falls back to 4.
			pull(ptr, false);
			assertEquals(4, rows(list));
			if (mode == ActivityMode.VINE) { // the server is down for a refresh, then back for the next page
				String api = System.getProperty("torrorix.vine.api");
				System.setProperty("torrorix.vine.api", closedPortUrl());
				// This refresh cannot reach the server. The pull from the end that follows still
				// reaches the full count, which shows that a failed refresh leaves paging able to
				// go on.
				pull(ptr, false);
				// The address is set back before the next pull, so only the refresh hits the
				// closed port.
				System.setProperty("torrorix.vine.api", api);
				pull(ptr, true);
				assertEquals(all, rows(list));
			}
		}
		// A fresh Instagram launch for the row checks, because the loop ends on the last mode's
		// screen.
		TabActivity tabs = tabs(ActivityMode.INSTAGRAM, "1001", "sunny_days", "token-sunny");
		ListView list = (ListView) ((PullToRefreshAdapterViewBase<?>) tabs.findViewById(R.id.list_view)).getRefreshableView();
		rows(list);
		// getChildAt reads laid-out views, not adapter items, so this waits until rows exist as
		// children.
		AppRun.waitFor(() -> list.getChildCount() > 1);
		View row = list.getChildAt(1); // after the (empty) header of the pull layout
		// Builds adapter position 2 directly to check a row whose video marker is hidden, while
		// the first row below shows its marker.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.mc_video).getVisibility());
		assertEquals("ocean_eye", ((TextView) row.findViewById(R.id.tv_profile_title)).getText().toString());
		assertEquals("ocean_eye Waves at sunset #sunset", ((TextView) row.findViewById(R.id.tv_image_caption)).getText().toString());
		assertEquals(DateUtils.getRelativeTimeSpanString(1400990000000L).toString(),
				((TextView) row.findViewById(R.id.current_image_relative_time)).getText().toString());
		assertTrue(row.findViewById(R.id.mc_video).isShown());
		ImageView picture = (ImageView) row.findViewById(R.id.shared_image);
		// The picture is fetched after the row is shown, so this waits until its bitmap is the
		// 640-wide download.
		AppRun.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 640);

		row.findViewById(R.id.tv_profile_title).performClick();
		// Reads the intent queued by the title click before the two repost clicks add theirs.
		Intent profile = started(tabs);
		assertEquals(PostsProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("1004", profile.getStringExtra("user"));
		// The repost button and a tap on the picture both start the repost screen, and the two
		// intents are then read in queue order.
		row.findViewById(R.id.btn_repost).performClick();
		picture.performClick();
		for (Intent repost : new Intent[] { started(tabs), started(tabs) }) {
			assertEquals(HighRepostActivity.class.getName(), repost.getComponent().getClassName());
			assertEquals("Waves at sunset #sunset", ((FeedModel) repost.getSerializableExtra("feed_model")).getCaption());
		}
		row.findViewById(R.id.btn_repost_later).performClick();
		assertEquals("Saved for reposting later", ShadowToast.getTextOfLatestToast());
		// A second save of the same post is refused, so saving is tracked per post.
		row.findViewById(R.id.btn_repost_later).performClick();
		assertEquals("Already saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startPopupShowsOncePerUserAndItsFollowBoxSendsTheFollow() {
		// On ocean_eye's first launch the start popup shows. Checking its follow box and
		// confirming sends a follow request.
		tabs(ActivityMode.INSTAGRAM, "1004", "ocean_eye", "token-ocean");
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		((CheckBox) popup.findViewById(R.id.follow_checkbox)).setChecked(true);
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String follows = Constants.get_User_Follows_Url("token-ocean", "self");
		// The follow is sent in the background, so this polls the user's follows list on the
		// server until the followed account appears.
		AppRun.waitFor(() -> NetworkFunctions.fetchJsonString(follows, null, ActivityMode.INSTAGRAM).contains("\"torrorix\""));

		// Records the dialog count. A relaunch as the same user must add no dialog, while another
		// user's first launch must add the popup.
		int shown = ShadowDialog.getShownDialogs().size();
		tabs(ActivityMode.INSTAGRAM, "1004", "ocean_eye", "token-ocean");
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		tabs(ActivityMode.INSTAGRAM, "1001", "sunny_days", "token-sunny");
		assertTrue(ShadowDialog.getShownDialogs().size() > shown);
	}

	@Test
	public void gridTabsShowFeedAndLikedPostsPageRefreshAndOpenTheRepostScreen() throws Exception {
		for (ActivityMode mode : ActivityMode.values()) {
			TabActivity tabs = tabs(mode, "1001", "sunny_days", "token-sunny");
			FragmentTabHost host = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
			// Each tag selects a fragment with its own grid, and each grid loads and pages
			// separately.
			for (String tab : new String[] { "network", "lan" }) {
				host.setCurrentTabByTag(tab);
				// The tab's fragment builds its grid after the switch, so the grid is looked up
				// only once it is found.
				AppRun.waitFor(() -> tabs.findViewById(R.id.grid_view) != null);
				PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) tabs.findViewById(R.id.grid_view);
				AbsListView grid = (AbsListView) ptr.getRefreshableView();
				// feed: 8 posts, 5 videos; liked: 6 posts, 5 videos
				int all = tab.equals("network") ? (mode == ActivityMode.INSTAGRAM ? 8 : 5) : (mode == ActivityMode.INSTAGRAM ? 6 : 5);
				assertEquals(4, rows(grid));
				pull(ptr, true);
				assertEquals(all, rows(grid));
				pull(ptr, false);
				assertEquals(4, rows(grid));
				if (mode == ActivityMode.VINE) { // the server is down for a pull from the end, then back
					String api = System.getProperty("torrorix.vine.api");
					System.setProperty("torrorix.vine.api", closedPortUrl());
					pull(ptr, true);
					System.setProperty("torrorix.vine.api", api);
					// After the failed pull from the end, a refresh with the server back still
					// shows the first page of 4.
					pull(ptr, false);
					assertEquals(4, rows(grid));
				}
				// Item 0 is the first post. Its repost intent must carry that post's caption and
				// the current mode.
				grid.performItemClick(grid.getChildAt(0), 0, 0);
				Intent repost = started(tabs);
				assertEquals(HighRepostActivity.class.getName(), repost.getComponent().getClassName());
				assertEquals("Waves at sunset #sunset", ((FeedModel) repost.getSerializableExtra("feed_model")).getCaption());
				assertEquals(mode, repost.getSerializableExtra("activity_mode"));
			}
		}
	}

	@Test
	public void promoBannerOpensTheStorePage() {
		TabActivity tabs = tabs(ActivityMode.INSTAGRAM, "1001", "sunny_days", "token-sunny");
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("promo");
		// The promo fragment is created when its tab is selected, so this waits for the banner
		// view.
		AppRun.waitFor(() -> tabs.findViewById(R.id.promo_banner) != null);
		tabs.findViewById(R.id.promo_banner).performClick();
		Intent store = started(tabs);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.videowhiz", store.getDataString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The counter text sits inside a clickable parent. Clicking that parent opens the matching
	 * screen, which follow starts and returns.
	 */
	private static Activity clickParent(Activity activity, int id) {
		((View) activity.findViewById(id).getParent()).performClick();
		return AppRun.follow(activity);
	}

	@Test
	public void profileAndFollowListsShowTheirUsersPageAndLinkOn() {
		for (ActivityMode mode : ActivityMode.values()) {
			TabActivity tabs = tabs(mode, "1001", "sunny_days", "token-sunny");
			// The account item opens the signed-in user's own profile.
			menu(tabs, R.id.action_account);
			Activity own = AppRun.follow(tabs);
			// The name field fills only when the profile answer arrives, so this waits for it.
			AppRun.waitFor(() -> text(own, R.id.text1).equals("sunny_days"));
			Activity followers = clickParent(own, R.id.tv_followers);
			ListView users = (ListView) followers.findViewById(R.id.follow_list_view);
			assertEquals(3, rows(users)); // torrorix, city_walker, night_owl
			// Position 2 is the third follower, night_owl, in the order noted above.
			users.performItemClick(users.getChildAt(2), 2, 2);
			Activity owl = AppRun.follow(followers);
			AppRun.waitFor(() -> text(owl, R.id.text1).equals("night_owl"));
			// The posts, followers and following counts joined by spaces.
			assertEquals("5 0 5", text(owl, R.id.tv_posts) + " " + text(owl, R.id.tv_followers) + " " + text(owl, R.id.tv_following));
			ImageView picture = (ImageView) owl.findViewById(R.id.imageview_a);
			AppRun.waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 150);
			AbsListView grid = (AbsListView) owl.findViewById(R.id.grid_view);
			AppRun.waitFor(() -> rows(grid) == 5); // the second page comes when the grid's end shows

			Activity following = clickParent(owl, R.id.tv_following);
			ListView list = (ListView) following.findViewById(R.id.follow_list_view);
			AppRun.waitFor(() -> rows(list) == 5);
			list.performItemClick(list.getChildAt(0), 0, 0);
			Intent profile = started(following);
			assertEquals(PostsProfileActivity.class.getName(), profile.getComponent().getClassName());
			// The first followed user's id, passed in the intent as a string.
			assertEquals("30811222", profile.getStringExtra("user"));
			assertEquals(mode, profile.getSerializableExtra("activity_mode"));
			// Back on night_owl's profile, the posts counter opens the posts screen for that user,
			// whose id is 1005.
			Activity posts = clickParent(owl, R.id.tv_posts);
			assertTrue(posts instanceof PostsProfileActivity);
			assertEquals("1005", posts.getIntent().getStringExtra("user"));
		}
	}

	@Test
	public void optionsMenuOpensSearchSavedAndTheDownloaders() {
		TabActivity tabs = tabs(ActivityMode.VINE, "1001", "sunny_days", "token-sunny");
		// Each row holds a menu item id, the activity it must start and the mode extra expected.
		// The tabs run in VINE, yet the Instagram downloader must receive INSTAGRAM.
		Object[][] items = { { R.id.action_search, SearchTags.class, ActivityMode.VINE },
				{ R.id.action_saved, SavedGridActivity.class, ActivityMode.VINE },
				{ R.id.action_instagram_downloader, InstagramUrlDownloader.class, ActivityMode.INSTAGRAM },
				{ R.id.action_vine_downloader, VineDownloaderActivity.class, ActivityMode.VINE } };
		for (Object[] item : items) {
			menu(tabs, (Integer) item[0]);
			Intent next = started(tabs);
			assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
			assertEquals(item[2], next.getSerializableExtra("activity_mode"));
		}
	}

	@Test
	public void unreachableServerShowsThePlaceholderAndABadAnswerAMessage() throws Exception {
		String api = System.getProperty("torrorix.instagram.api");
		// Until the property is set back, every Instagram call in this test goes to a closed port.
		// The finally block sets it back whatever fails.
		System.setProperty("torrorix.instagram.api", closedPortUrl());
		try {
			TabActivity tabs = tabs(ActivityMode.INSTAGRAM, "1001", "sunny_days", "token-sunny");
			AppRun.waitFor(() -> tabs.findViewById(R.id.internet_placeholder).isShown());
			// Once the placeholder shows, the progress bar must already be hidden, so a failed
			// load does not leave it spinning.
			assertFalse(tabs.findViewById(R.id.progressbar).isShown());
			menu(tabs, R.id.action_account);
			Activity profile = AppRun.follow(tabs);
			AppRun.waitFor(() -> !profile.findViewById(R.id.progressbar).isShown());
			// With no answer from the server, the profile name stays empty.
			assertEquals("", text(profile, R.id.text1));

			System.setProperty("torrorix.instagram.api", api); // the server is back
			PullToRefreshAdapterViewBase<?> ptr = (PullToRefreshAdapterViewBase<?>) tabs.findViewById(R.id.list_view);
			// With the server back, a refresh replaces the placeholder state with the first page.
			pull(ptr, false);
			assertEquals(4, rows((AbsListView) ptr.getRefreshableView()));
			pull(ptr, true);
			assertEquals(8, rows((AbsListView) ptr.getRefreshableView()));

			System.setProperty("torrorix.instagram.api", api + "/p/2001?page="); // a web page, not the API
			tabs(ActivityMode.INSTAGRAM, "1001", "sunny_days", "token-sunny");
			// A non-JSON answer is reported as a toast, so this waits for any toast and then
			// checks its text.
			AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid Response String"));
		} finally {
			System.setProperty("torrorix.instagram.api", api);
		}
	}
}
