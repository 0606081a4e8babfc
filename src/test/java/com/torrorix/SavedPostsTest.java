/*
 * Exercises the saved-posts grid and the shared DataProvider store behind it. Rows go into table
 * RE through insertOrIgnore, the grid lists only rows of the current mode, a tap opens the repost
 * screen and a long press asks before deleting. It also writes a version 3 database file directly
 * to check that the store upgrades it and files its old rows under Instagram, and checks that
 * lookups match on the low-resolution picture URL.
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
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.GridView;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.dbhelper.DataProvider;
import com.torrorix.reposter.models.FeedModel;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedPostsTest {

	/**
	 * One store object shared with the screens, so rows inserted here are the ones the grid reads.
	 */
	private final DataProvider store = DataProvider.getSharedInstance();

	/**
	 * Uses the file name as caption so each post can be recognised; the same URL fills all four
	 * picture fields and the video URL is empty.
	 */
	private static FeedModel post(String file, ActivityMode mode) {
		String url = AppRun.SERVER.instagramBase() + "/media/" + file;
		return new FeedModel(FeedModel.TYPE_PICTURE, "sunny_days", "1001", url, url, url, url, "", file,
				1400180000000L, mode.value);
	}

	/** Long-presses the grid's first post and returns the confirmation it asks. */
	private static AlertDialog confirmRemoval(SavedGridActivity saved, GridView grid) {
		grid.getChildAt(0).performLongClick();
		// Idling the main looper lets the dialog fragment be shown before it is looked up by its
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) saved.getSupportFragmentManager()
				.findFragmentByTag("dialog")).getDialog();
		assertEquals("Are you sure you want to remove this post?", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void gridListsTheModesPostsOpensOneAndRemovesOneAfterYes() {
		store.insertOrIgnore("RE", post("p2003.png", ActivityMode.INSTAGRAM).getValues());
		store.insertOrIgnore("RE", post("p2004.png", ActivityMode.INSTAGRAM).getValues());
		// Only the two Instagram rows should show, since the grid opens in Instagram mode after
		// the Instagram sign-in below.
		store.insertOrIgnore("RE", post("p2006.png", ActivityMode.VINE).getValues());
		new ReposterManager(RuntimeEnvironment.getApplication())
				.storeInstagramAccessToken("token-sunny", "1001", "sunny_days", "Sunny Days");
		Activity tabs = AppRun.follow(AppRun.launch(null));
		AppRun.chooseMenuItem(tabs, R.id.action_saved);
		SavedGridActivity saved = AppRun.follow(tabs);
		GridView grid = (GridView) saved.findViewById(R.id.search_items_view);
		assertEquals(2, grid.getAdapter().getCount());

		// Position 1 holds p2004.png here, as the caption check below confirms.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent repost = shadowOf(saved).getNextStartedActivity();
		assertEquals(HighRepostActivity.class.getName(), repost.getComponent().getClassName());
		assertEquals("p2004.png", ((FeedModel) repost.getSerializableExtra("feed_model")).getCaption());

		// Answering No leaves both posts.
		confirmRemoval(saved, grid).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());

		// Yes removes the first post, leaving p2004.png both in the grid and in the store.
		confirmRemoval(saved, grid).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("p2004.png", ((FeedModel) grid.getAdapter().getItem(0)).getCaption());
		assertEquals(1, store.getSavedModelsOfAppMode(ActivityMode.INSTAGRAM).size());
	}

	@Test
	public void version3DatabaseIsUpgradedAndItsRowsShowInInstagramMode() {
		// Builds the old file at the store's database path so the screen below opens this old
		// schema.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("ir.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase v3 = SQLiteDatabase.openOrCreateDatabase(file, null);
		// The version 3 table has no column for the app mode.
		v3.execSQL("create table RE (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, userid TEXT, username TEXT, "
				+ "profile_image_url TEXT, image_url_l TEXT, video_url TEXT, thumbnail TEXT, caption TEXT, "
				+ "created_time INTEGER, image_url_h TEXT)");
		v3.execSQL("insert into RE (type, username, image_url_l, caption) values (?, ?, ?, ?)",
				new Object[] { FeedModel.TYPE_PICTURE, "city_walker", "old.png", "saved by version 3" });
		// Marking the file as version 3 is what makes opening it run the upgrade.
		v3.setVersion(3);
		v3.close();

		SavedGridActivity saved = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SavedGridActivity.class)
				.putExtra("activity_mode", ActivityMode.INSTAGRAM));
		GridView grid = (GridView) saved.findViewById(R.id.search_items_view);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("saved by version 3", ((FeedModel) grid.getAdapter().getItem(0)).getCaption());
		// Upgraded rows are given Instagram mode, so none show under Vine.
		assertTrue(store.getSavedModelsOfAppMode(ActivityMode.VINE).isEmpty());
	}

	@Test
	public void storeFindsASavedPostByItsLowResolutionPicture() {
		FeedModel video = new FeedModel(FeedModel.TYPE_VIDEO, "city_walker", "1002", "avatar.png", "thumb.png",
				"low.png", "high.png", "clip.mp4", "Rush hour #city", 1400540000000L, ActivityMode.VINE.value);
		store.insertOrIgnore("RE", video.getValues());
		// Only the low-resolution URL is matched; the thumbnail of the same row is not found.
		assertTrue(store.ispresent("low.png"));
		assertFalse(store.ispresent("thumb.png"));
	}
}
