/*
 * Tests the link downloaders: pasting an Instagram or Vine link starts a parse that finds the
 * owner, sets the save button's label and rebuilds the watermark with the owner's avatar. Save and
 * repost then either write a watermarked picture, share it, or enqueue the video with the
 * DownloadManager and continue through VideoRepostTest.download. Screens are reached through the
 * feed tabs' options menu or started directly with an activity mode. The helpers check results by
 * exact pixel colours taken from the media files the test server serves.
 */
package com.torrorix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.torrorix.AppRun;
import com.torrorix.R;
import com.torrorix.VideoRepostTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlDownloaderTest {

	private static final String BASE = AppRun.SERVER.instagramBase();
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void instagramPictureIsSavedAndRepostedWithTheOwnersWatermark() {
		InstagramUrlDownloader d = fromMenu(R.id.action_instagram_downloader);
		// Parsing the picture link must find its owner and label the button for an image.
		paste(d, BASE + "/p/2003/", "sunny_days", "Save Image");

		d.findViewById(R.id.ar_save).performClick();
		AppRun.waitFor(() -> "Image Saved in SD Card Successfully!".equals(ShadowToast.getTextOfLatestToast()));
		// Saved pictures are PNG files in BASEDIR whose names start with an underscore.
		File[] saved = new File(TorroRix.BASEDIR).listFiles((dir, name) -> name.endsWith(".png") && name.startsWith("_"));
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		// A pixel inside the photo matches the source image, so the picture itself is kept.
		assertEquals(media("p2003.png").getPixel(320, 300), out.getPixel(320, 300));
		// The avatar's centre colour somewhere in the output shows that the owner's watermark was
		// drawn in.
		assertTrue(has(out, media("avatar_sunny_days.png").getPixel(75, 75)));

		d.findViewById(R.id.repost_btn).performClick();
		// peek leaves the intent queued so the next line can take it.
		AppRun.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals("com.instagram.android", share.getPackage());
		assertEquals("image/*", share.getType());

		// The toast count is taken first so the wait below ends on a new toast or on a share,
		// whichever comes first.
		int toasts = ShadowToast.shownToastCount(); // Save after Repost only saves
		d.findViewById(R.id.ar_save).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > toasts || shadowOf(d).peekNextStartedActivity() != null);
		// No share was started, so a save after a repost only saves.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("Image Saved in SD Card Successfully!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void instagramVideoGoesToTheVideoDownload() {
		// Started directly in Instagram mode, with no stored session.
		InstagramUrlDownloader d = start(InstagramUrlDownloader.class, ActivityMode.INSTAGRAM);
		paste(d, BASE + "/p/2009/", "foodie_max", "Save Video");
		d.findViewById(R.id.ar_save).performClick();
		// A video link enqueues the clip URL as the first download instead of saving a picture.
		assertEquals(BASE + "/media/clip.mp4", shadowOf(downloads().getRequest(0)).getUri().toString());
		d.findViewById(R.id.helpButton).performClick();
		assertEquals(app.getString(R.string.instagram_downloader_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void vineVideoWithTextBeforeTheLinkIsRepostedLoopedTwiceWithItsCaption() throws Exception {
		VineDownloaderActivity v = fromMenu(R.id.action_vine_downloader);
		// The caption checkbox only works once the sku is owned, so it is marked before the click.
		AppRun.billing.markOwnedForTest("copycaption");
		v.findViewById(R.id.copy_caption_checkbox).performClick();
		// Text before the link is allowed; the parser still finds the Vine link in the pasted
		// string.
		paste(v, "Look at this " + BASE + "/v/2006", "city_walker", "Save Video");
		// The watermark bitmap comes out 480 pixels wide for this Vine post.
		assertEquals(480, v.mWatermark.getWatermarkBitmap().getWidth());
		v.findViewById(R.id.play2x_checkbox).performClick();
		v.findViewById(R.id.repost_btn).performClick();
		assertEquals(BASE + "/media/clip.mp4", shadowOf(downloads().getRequest(0)).getUri().toString());
		VideoRepostTest.download(v, DownloadManager.STATUS_SUCCESSFUL);
		AppRun.waitFor(v::isFinishing);
		Intent share = shadowOf(v).getNextStartedActivity();
		assertEquals("REPOST FROM @city_walker:  \n\"Sun going down #sunset\" \n(via #TorroRix @TorroRix app)",
				share.getStringExtra(Intent.EXTRA_TEXT));
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
				((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).start();
		// The clip is 2 s long, so looping it twice gives about 4 s; 0.2 s of tolerance allows for
		// encoder rounding.
		assertEquals(4.0, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 0.2); // the 2 s clip twice
	}

	@Test
	public void badLinksSaveNothing() {
		InstagramUrlDownloader d = start(InstagramUrlDownloader.class, ActivityMode.INSTAGRAM);
		((EditText) d.findViewById(R.id.downloader_url_edit)).setText(BASE + "/p/9999/");
		// An unknown post id gives the invalid-URL toast once the parse finishes.
		AppRun.waitFor(() -> "URL is not valid".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.ar_save).performClick();
		VineDownloaderActivity v = start(VineDownloaderActivity.class, ActivityMode.VINE);
		// Text without a link leaves the owner null but still sets the label to Save Video.
		paste(v, "Look at", null, "Save Video"); // no link yet
		paste(v, BASE + "/v/2006", "city_walker", "Save Video");
		((EditText) v.findViewById(R.id.downloader_url_edit)).setText("Look at " + BASE + "/v/2003"); // a picture
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
		v.findViewById(R.id.ar_save).performClick();
		assertNull(d.getUsername());
		// None of the save clicks after a rejected link enqueued a download or added a toast.
		assertEquals(0, downloads().getRequestCount());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** Opens the menu item from the feed tabs of a stored session, as a user does. */
	private <T extends Activity> T fromMenu(int itemId) {
		// A stored access token makes the launch open the feed tabs instead of a login.
		new ReposterManager(app).storeInstagramAccessToken("token-sunny", "1001", "sunny_days", "Sunny Days");
		Activity tabs = AppRun.follow(AppRun.launch(null));
		RoboMenu menu = new RoboMenu(tabs);
		// The options menu is built into a RoboMenu and the item is then selected, the same steps
		// Android runs for a tap.
		tabs.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
		// Returns the activity the menu item started.
		return AppRun.follow(tabs);
	}

	private <T extends Activity> T start(Class<T> cls, ActivityMode mode) {
		return AppRun.start(new Intent(app, cls).putExtra("activity_mode", mode));
	}

	/** Pastes the text, waits for the parse and for the owner's picture in the saved watermark. */
	private void paste(UrlDownloader d, String text, String owner, String saveLabel) {
		((EditText) d.findViewById(R.id.downloader_url_edit)).setText(text);
		// The progress bar shows at once, so the parse starts as soon as the text changes.
		assertEquals(View.VISIBLE, d.findViewById(R.id.progressBar).getVisibility());
		AppRun.waitFor(() -> d.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(owner, d.getUsername());
		assertEquals(saveLabel, ((Button) d.findViewById(R.id.ar_save)).getText().toString());
		if (owner != null) {
			int avatar = media("avatar_" + owner + ".png").getPixel(75, 75);
			// The watermark image is rewritten in the background, so the test polls until the file
			// holds the avatar colour.
			AppRun.waitFor(() -> has(BitmapFactory.decodeFile(d.mWatermark.getWatermarkImg()), avatar));
		}
	}

	private static Bitmap media(String name) {
		// The path is relative to the working directory the tests run from.
		return BitmapFactory.decodeFile("stubs/standin/media/" + name);
	}

	private static boolean has(Bitmap b, int color) {
		// Every pixel is read into one array and compared by exact ARGB value, so a blended or
		// scaled colour does not count.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		for (int p : px)
			if (p == color)
				return true;
		return false;
	}

	private org.robolectric.shadows.ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
	}
}
