/*
 * Robolectric tests run the video save and repost flows of HighRepostActivity and RepostActivity
 * from a feed post to the finished file or share intent. open fetches an Instagram feed through
 * RestogramNetworkTask, starts the screen with the first video post and waits for its watermark.
 * download then acts out the system download of the last enqueued request and broadcasts its
 * completion, which starts the screen's processing step. orangeAt checks the result by pulling the
 * first frame with the ffmpeg program and testing one pixel's colour. The media player settings
 * that download registers are static, so they also reach players created later.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.torrorix.activities.ActivityMode;
import com.torrorix.activities.Constants;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.RepostActivity;
import com.torrorix.activities.TorroRix;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.reposter.net.RestogramNetworkTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRepostTest {

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Class<T> screen) {
		// A one-element array lets the listener lambda hand the result out, since a lambda may
		// only capture effectively final locals.
		Object[] feed = new Object[1];
		RestogramNetworkTask task = new RestogramNetworkTask();
		task.setRequest_code(501);
		task.setActivityMode(ActivityMode.INSTAGRAM);
		task.setListener((code, ok, message, result) -> feed[0] = result);
		task.execute(Constants.getInstagramUserMediaUrl("token-torrorix", "1002"));
		// Blocks until the listener has stored a result; the feed arrives off the calling thread.
		AppRun.waitFor(() -> feed[0] != null);
		// get() throws NoSuchElementException when the feed holds no post of type video.
		FeedModel video = ((List<FeedModel>) feed[0]).stream().filter(p -> "video".equals(p.getType())).findFirst().get();
		T activity = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("feed_model", video));
		ImageView bar = (ImageView) activity.findViewById(R.id.watermark);
		// Clicking before the watermark drawable is set would act on a screen whose watermark is
		// not ready yet.
		AppRun.waitFor(() -> bar.getDrawable() != null);
		return activity;
	}

	/**
	 * Plays the DownloadManager's part for the last request: fetches its URI to its destination,
	 * marks it with the status and sends ACTION_DOWNLOAD_COMPLETE; the media player reports the
	 * clip's size (480x480) for the file, as Android's would.
	 */
	public static File download(Activity activity, int status) throws Exception {
		ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
		// The last request is the one the preceding click enqueued; earlier tests or loops may
		// have left others in the list.
		DownloadManager.Request request = manager.getRequest(manager.getRequestCount() - 1);
		File file = new File(shadowOf(request).getDestination().getPath());
		try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
			// Files.copy throws FileAlreadyExistsException if the destination already exists, so
			// each request needs a fresh destination.
			Files.copy(in, file.toPath());
		}
		// The screen reads this status when it handles the completion broadcast, so it must be set
		// before sending it.
		shadowOf(request).setStatus(status);
		// MediaInfo(2000, 0) is a 2000 ms clip with no preparation delay, keyed by the downloaded
		// file's path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The size is written into the shadow's fields by reflection for every player created from
		// now on, because the listener stays registered.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 480);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Idling the main looper runs the completion receiver before the file is returned to the
		// test.
		shadowOf(Looper.getMainLooper()).idle();
		return file;
	}

	private static String title() {
		// String.valueOf turns a null title into the text "null" rather than throwing, so the
		// assertion reports it.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Whether the first frame of the video is the logo's orange at x, y. */
	private static boolean orangeAt(File video, int x, int y) throws Exception {
		// The frame is written beside the video as a PNG, and -y lets a later call overwrite it.
		File frame = new File(video.getPath() + ".png");
		// inheritIO sends ffmpeg's error output to the test's console; waitFor blocks until the
		// frame is written.
		new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-frames:v", "1", frame.getPath())
				.inheritIO().start().waitFor();
		int c = BitmapFactory.decodeFile(frame.getPath()).getPixel(x, y);
		// The test passes when red is above 200, green is within 40 of 152 and blue is below 60;
		// for example 0xFFFF9800 gives 255, 152 and 0 and passes.
		return (c >> 16 & 255) > 200 && Math.abs((c >> 8 & 255) - 152) < 40 && (c & 255) < 60;
	}

	@Test
	public void saveVideoBurnsTheBarInAtTheChosenOrientation() throws Exception {
		HighRepostActivity screen = open(HighRepostActivity.class);
		// Choosing the left orientation before saving decides where the bar is burned in.
		screen.findViewById(R.id.watermark_left).performClick();
		screen.findViewById(R.id.ar_save).performClick();
		// The dialog title counts the two steps: download first, then processing.
		assertEquals("1 of 2 Downloading video...", title());
		File plain = download(screen, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(TorroRix.BASEDIR, plain.getParent());
		assertTrue(plain.getName().matches("city_walker_\\d+\\.mp4"));
		assertEquals("2 of 2 Processing...", title());

		// Processing runs in the background, so the test polls for the success toast.
		AppRun.waitFor(() -> "Video Saved in SD Card Successfully!".equals(ShadowToast.getTextOfLatestToast()));
		File result = new File(plain.getParent(), "torrorix_" + plain.getName());
		// The plain download is removed once the watermarked copy exists.
		assertFalse(plain.exists());
		// The saved file is announced to the media scanner with its file URI.
		assertEquals(Uri.fromFile(result), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get().getData());
		assertTrue(orangeAt(result, 30, 40)); // the logo of the bar down the left side
		// Orange near the top-left but not near the bottom-left shows a vertical bar on the left,
		// not a bottom bar.
		assertFalse(orangeAt(result, 30, 450));
		// Saving keeps the screen open; reposting instead finishes it.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void repostSharesTheWatermarkedVideoWithTheCaption() throws Exception {
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		// The share intent targets this package, so the package manager must report it as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);

		RepostActivity screen = open(RepostActivity.class);
		// The caption checkbox only takes effect once the sku is owned, so the purchase is marked
		// before the click.
		AppRun.billing.markOwnedForTest("copycaption");
		screen.findViewById(R.id.copy_caption_checkbox).performClick();
		screen.findViewById(R.id.repost_btn).performClick();
		assertEquals("1 of 2 Downloading video...", title());
		File plain = download(screen, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("2 of 2 Processing...", title());

		// The screen finishes after starting the share, so waiting for that means the intent has
		// been recorded.
		AppRun.waitFor(screen::isFinishing);
		Intent share = shadowOf(screen).getNextStartedActivity();
		File result = new File(plain.getParent(), "torrorix_" + plain.getName());
		assertEquals("com.instagram.android", share.getPackage());
		assertEquals(Uri.fromFile(result), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("REPOST FROM @city_walker:"));
		assertEquals("Add #TorroRix tag to your video to get more likes", ShadowToast.getTextOfLatestToast());
		// After the share an info dialog is left as the latest dialog, next to the hashtag toast.
		assertEquals("Info", title());
		assertFalse(plain.exists());
		// Without an orientation click the bar is drawn along the bottom, the opposite of the
		// left-bar save test.
		assertTrue(orangeAt(result, 30, 450)); // the logo of the bar along the bottom
		assertFalse(orangeAt(result, 30, 40));
	}

	@Test
	public void failedDownloadGoesNoFurther() throws Exception {
		HighRepostActivity screen = open(HighRepostActivity.class);
		screen.findViewById(R.id.ar_save).performClick();
		File plain = download(screen, DownloadManager.STATUS_FAILED);
		// With a failed status the dialog is closed and no processing step or toast follows.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The failed download stays on disk; only a processed download is deleted.
		assertTrue(plain.exists());
	}

	@Test
	public void videoIssuesShowsHelpAndNotificationClicksBringTheScreenBack() {
		// Both screens must handle the help button and both notification clicks the same way.
		for (Class<? extends Activity> cls : Arrays.asList(HighRepostActivity.class, RepostActivity.class)) {
			Activity screen = open(cls);
			screen.findViewById(R.id.videoissues_btn).performClick();
			assertEquals("Video Issues?", title());
			for (String click : new String[] { "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED",
					"com.ffmpeg4android.notification_click" }) {
				screen.sendBroadcast(new Intent(click));
				shadowOf(Looper.getMainLooper()).idle();
				Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Each click reopens the screen class it came from, in Instagram mode.
				assertEquals(cls.getName(), back.getComponent().getClassName());
				assertEquals(ActivityMode.INSTAGRAM, back.getSerializableExtra("activity_mode"));
				// The reopened screen is started and saved again to show that it still holds the
				// same feed post.
				AppRun.start(back).findViewById(R.id.ar_save).performClick(); // the same video is saved
				ShadowDownloadManager downloads = shadowOf(screen.getSystemService(DownloadManager.class));
				// The newest request must be the same clip URL that the first screen used.
				assertEquals(AppRun.SERVER.instagramBase() + "/media/clip.mp4",
						shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString());
			}
		}
	}
}
