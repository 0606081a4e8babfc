/*
 * Drives the tag and user search screens end to end in both modes. searchScreen opens tag search
 * from the tabs with stored last queries cleared, search types a query and fires the keyboard's
 * search action, and row renders one adapter position to read a text view. Tests follow each tap
 * to the next started activity and wait for paged lists to reach their full length, since a second
 * page loads when the list end shows.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.PostsProfileActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.SearchTags;
import com.torrorix.activities.SearchUsernames;
import com.torrorix.reposter.models.FeedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Opens the tag search from the tabs' menu, with no last queries kept. */
	private static Activity searchScreen(ActivityMode mode) {
		Activity tabs = BrowseTest.tabs(mode, "1001", "sunny_days", "token-sunny");
		// Clearing both saved queries keeps the screen from rerunning an earlier search when it
		// opens.
		new ReposterManager(tabs).setLastHashTag("");
		new ReposterManager(tabs).setLastUsername("");
		BrowseTest.menu(tabs, R.id.action_search);
		return AppRun.follow(tabs);
	}

	private static void search(Activity screen, String query) {
		EditText field = (EditText) screen.findViewById(R.id.et_search);
		field.setText(query);
		// The search fires on the keyboard's search action, not on text change.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static AbsListView results(Activity screen) {
		return (AbsListView) screen.findViewById(R.id.search_items_view);
	}

	private static String row(AbsListView list, int i, int id) {
		// Asking the adapter for a fresh view reads rows even when they are not laid out on
		// screen.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tagSearchOpensTheTagsPostsAndAPostOpensTheRepostScreen() {
		for (ActivityMode mode : ActivityMode.values()) {
			Activity tags = searchScreen(mode);
			search(tags, "sun");
			AbsListView list = results(tags);
			assertEquals(1, BrowseTest.rows(list));
			assertEquals("sunset", row(list, 0, R.id.main_text));
			// Only Instagram tags carry a post count; the Vine row leaves it blank.
			assertEquals(mode == ActivityMode.INSTAGRAM ? "5 posts" : "", row(list, 0, R.id.extra_text));

			list.performItemClick(list.getChildAt(0), 0, 0);
			Activity posts = AppRun.follow(tags);
			assertEquals("sunset", posts.getTitle().toString());
			AbsListView grid = results(posts);
			int all = mode == ActivityMode.INSTAGRAM ? 5 : 2; // #sunset posts (Vine: videos)
			AppRun.waitFor(() -> BrowseTest.rows(grid) == all); // a second page comes as the end shows
			// Once all pages are in, the progress bar is hidden.
			assertFalse(posts.findViewById(R.id.progressbar).isShown());
			AppRun.waitFor(() -> grid.getChildCount() > 0);
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent repost = BrowseTest.started(posts);
			assertEquals(HighRepostActivity.class.getName(), repost.getComponent().getClassName());
			assertEquals("Waves at sunset #sunset", ((FeedModel) repost.getSerializableExtra("feed_model")).getCaption());
		}
	}

	@Test
	public void userSearchOpensAProfileAndBothSearchesSwitchAndRunTheirLastQueryAgain() {
		for (ActivityMode mode : ActivityMode.values()) {
			Activity tags = searchScreen(mode);
			search(tags, "sun");
			// Waits for the tag results before switching, so 'sun' is the query tag search reruns
			// later.
			AppRun.waitFor(() -> results(tags).getAdapter() != null);
			((ViewGroup) tags.findViewById(R.id.et_search).getParent()).getChildAt(0).performClick(); // Search Users
			// The first child beside the search field switches the search type and closes this
			// screen.
			assertTrue(tags.isFinishing());
			Activity users = AppRun.follow(tags);
			assertTrue(users instanceof SearchUsernames);

			// Counts dialogs first, so a dialog raised by a request would show as a higher count.
			int dialogs = ShadowDialog.getShownDialogs().size();
			search(users, "");
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // an empty query sends nothing

			search(users, "_"); // 11 users
			AbsListView list = results(users);
			AppRun.waitFor(() -> BrowseTest.rows(list) == 8); // 4, then the next page as the end shows
			assertEquals("night_owl", row(list, 4, R.id.user_row_username));
			// Position 4 is the first row of the second page of four.
			list.performItemClick(null, 4, 4);
			Intent profile = BrowseTest.started(users);
			assertEquals(PostsProfileActivity.class.getName(), profile.getComponent().getClassName());
			assertEquals("1005", profile.getStringExtra("user"));

			search(users, "ee"); // a query after one with a page left: only its own 5 users, in order
			AppRun.waitFor(() -> BrowseTest.rows(list) >= 5);
			// Exactly five after the wait shows that the page left over from the '_' search was
			// not appended.
			assertEquals(5, BrowseTest.rows(list));
			String[] ee = { "tree_house", "green_field", "deep_sea", "steel_city", "sweet_tooth" };
			for (int i = 0; i < ee.length; i++)
				assertEquals(ee[i], row(list, i, R.id.user_row_username));

			((ViewGroup) users.findViewById(R.id.et_search).getParent()).getChildAt(0).performClick(); // Search Tags
			Activity tagsAgain = AppRun.follow(users);
			assertTrue(tagsAgain instanceof SearchTags);
			// The last tag query comes back and runs again on its own, giving the single sunset
			// row.
			assertEquals("sun", ((EditText) tagsAgain.findViewById(R.id.et_search)).getText().toString());
			assertEquals(1, BrowseTest.rows(results(tagsAgain)));
		}
	}
}
