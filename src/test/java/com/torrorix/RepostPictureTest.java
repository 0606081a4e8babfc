/*
 * Opens the repost screen with a real intent from the feed grid and checks what it draws and what
 * its controls do. Covered are the watermark bar's size, position and pixels, the orientation
 * buttons, the colour menu, the purchase checkboxes, saving to storage, sharing and saving for
 * later. tapFirstPicture signs in and taps the grid, and open starts the screen and waits until
 * the bar is drawn and placed. The other helpers read bitmaps back from image views or from the
 * saved file. Native graphics mode means pixel reads reflect actual drawing. Ownership of products
 * is changed through AppRun.billing.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torrorix.activities.Constants;
import com.torrorix.activities.HighRepostActivity;
import com.torrorix.activities.ReposterManager;
import com.torrorix.activities.RepostActivity;
import com.torrorix.activities.TabActivity;
import com.torrorix.activities.TorroRix;
import com.torrorix.reposter.models.FeedModel;
import com.torrorix.sectionlistview.EntryItem;
import com.torrorix.watermark.WatermarkUsernameText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The repost screen opened from the feed grid with sunny_days's first picture post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RepostPictureTest {
	/** The logo placeholder's colour. */
	static final int ORANGE = 0xFFFF9800;
	final Application app = RuntimeEnvironment.getApplication();

	/** The intent the feed grid sends when the first picture is tapped. */
	Intent tapFirstPicture() {
		// Stores only the Instagram session, and the launch without extras then forwards to the
		// tabs screen.
		new ReposterManager(app).storeInstagramAccessToken("token-sunny", "1001", "sunny_days", "Sunny Days");
		TabActivity tabs = AppRun.follow(AppRun.launch(null));
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTabByTag("network");
		AppRun.waitFor(() -> tabs.findViewById(R.id.grid_view) != null);
		GridView grid = ((PullToRefreshGridView) tabs.findViewById(R.id.grid_view)).getRefreshableView();
		AppRun.waitFor(() -> grid.getAdapter() != null);
		// Walks adapter items until the first one whose type is picture. The loop assumes such an
		// item exists among those loaded.
		int i = 0;
		while (!"picture".equals(((FeedModel) grid.getAdapter().getItem(i)).getType())) {
			i++;
		}
		// A null view is enough, since the click listener receives the position and id that the
		// grid uses to pick the post.
		grid.performItemClick(null, i, i);
		Intent next = shadowOf(tabs).getNextStartedActivity();
		// The intent may be queued on the application rather than the activity, so both queues are
		// checked.
		return next != null ? next : shadowOf(app).getNextStartedActivity();
	}

	/** Starts the screen and waits until the bar is drawn and placed. */
	static Activity open(Intent intent) {
		Activity a = AppRun.start(intent);
		ImageView bar = a.findViewById(R.id.watermark);
		// The bar is placed in a later layout pass. A top margin above zero shows placement has
		// happened, because at the bottom the margin is the image height minus the bar height.
		AppRun.waitFor(() -> bar.getDrawable() != null && params(bar).topMargin > 0);
		return a;
	}

	static RelativeLayout.LayoutParams params(View v) {
		return (RelativeLayout.LayoutParams) v.getLayoutParams();
	}

	static Bitmap bar(Activity a) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(R.id.watermark)).getDrawable();
		// Null when the bar has no drawable, as after the watermark is removed.
		return d == null ? null : d.getBitmap();
	}

	static Bitmap picture(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.shared_image)).getDrawable()).getBitmap();
	}

	static Bitmap savedWatermark() {
		// The bar is also written as a PNG in the app's base directory, and the orientation checks
		// read it back from there.
		return BitmapFactory.decodeFile(TorroRix.BASEDIR + "/watermark.png");
	}

	static AlertDialog click(Activity a, int id) {
		a.findViewById(id).performClick();
		// A condition that holds at once still idles the main looper one time, which runs posted
		// work before the dialog is read.
		AppRun.waitFor(() -> true);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the prompt's buy button; returns the request code the purchase was started with. */
	static int buy(Activity a, AlertDialog prompt) {
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> true);
		// The purchase is launched through an intent sender, and the test compares the request
		// code of that launch.
		return shadowOf(a).getLastIntentSenderRequest().requestCode;
	}

	static View withText(View v, String text) {
		// contentEquals compares characters, because getText returns a CharSequence that need not
		// be a String.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Depth-first search that returns the first match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void pictureLoadsWithTheBarAtTheBottomOnBothScreens() {
		Intent tap = tapFirstPicture();
		assertEquals(HighRepostActivity.class.getName(), tap.getComponent().getClassName());
		// The same intent with its class swapped opens the other repost screen, so both screens
		// get the same checks.
		for (Intent intent : new Intent[] { tap, new Intent(tap).setClass(app, RepostActivity.class) }) {
			Activity a = open(intent);
			AppRun.waitFor(() -> picture(a).getWidth() == 640);
			assertEquals("Repost Image", a.getTitle().toString());
			View image = a.findViewById(R.id.shared_image), barView = a.findViewById(R.id.watermark);
			assertEquals(image.getHeight() - barView.getHeight(), params(barView).topMargin);
			// The bar's height scales at 58 per 640 of image width, so a 640-wide image gives 58
			// pixels and a 320-wide one gives 29.
			assertEquals(image.getWidth() * 58 / 640, barView.getHeight());
			Bitmap bar = bar(a);
			assertEquals(ORANGE, bar.getPixel(50, 30));
			int textWidth = new WatermarkUsernameText("ocean_eye", false).getTextWidth();
			Bitmap profile = BitmapFactory.decodeFile(Constants.PROFILE_IMAGE_PATH);
			// The profile photo is drawn just left of the username. x = 575 - textWidth + 23 lands
			// inside it, so the pixel there must equal pixel (75, 75) of the saved profile image.
			assertEquals(profile.getPixel(75, 75), bar.getPixel(575 - textWidth + 23, 30));
			boolean text = false;
			// Scans the textWidth columns that end at x = 630 for a white pixel of the username
			// text.
			for (int x = 630 - textWidth; x < 630; x++) {
				text |= bar.getPixel(x, 32) == 0xFFFFFFFF;
			}
			assertTrue(text);
		}
	}

	@Test
	public void orientationButtonsTurnAndMoveTheBarAndItsFile() {
		Activity a = open(tapFirstPicture());
		View barView = a.findViewById(R.id.watermark);
		// Left turns the bar vertical along the left edge and swaps width and height. For a
		// 320-wide image the bar becomes 29 wide and 320 tall.
		click(a, R.id.watermark_left);
		assertEquals(0, params(barView).leftMargin);
		assertEquals(320 * 58 / 640, barView.getWidth());
		assertEquals(320, barView.getHeight());
		// The saved file follows the turn, so the logo orange moves from (50, 30) to (30, 50).
		assertEquals(ORANGE, savedWatermark().getPixel(30, 50));
		click(a, R.id.watermark_right);
		// Right keeps the bar vertical but moves it to the right edge: 320 - 29 = 291 for a
		// 29-wide bar.
		assertEquals(320 - barView.getWidth(), params(barView).leftMargin);
		assertEquals(ORANGE, savedWatermark().getPixel(27, 589));
		click(a, R.id.watermark_up);
		assertEquals(0, params(barView).topMargin);
		assertEquals(ORANGE, savedWatermark().getPixel(50, 30));
		// Up makes the bar horizontal again, and its bitmap is back to 640 wide.
		assertEquals(640, bar(a).getWidth());
	}

	@Test
	public void coloursMenuRedrawsInAUsualColourAndAsksToBuyAPremiumOne() {
		Activity a = open(tapFirstPicture());
		ListView menu = a.findViewById(R.id.color_list_view);
		click(a, R.id.watermarks_btn);
		AppRun.waitFor(() -> menu.getVisibility() == View.VISIBLE);
		// An EntryItem sits at position 1 and the first premium colour at position 7. That fits
		// header 0, usual colours 1 to 5, header 6 and premium colours 7 to 14.
		assertEquals(2 + 5 + 8, menu.getAdapter().getCount());
		assertEquals(320, ((EntryItem) menu.getAdapter().getItem(1)).getBitmap().getWidth());
		// Position 3 is the third usual colour, black.
		menu.performItemClick(null, 3, 3); // black
		// The bar is redrawn after the click, so this polls its pixel.
		AppRun.waitFor(() -> bar(a).getPixel(300, 2) == 0xFF000000);
		GradientDrawable square = (GradientDrawable) a.findViewById(R.id.color_rect).getBackground();
		assertEquals(0xFF000000, square.getColor().getDefaultColor());

		click(a, R.id.watermarks_btn);
		AppRun.waitFor(() -> menu.getVisibility() == View.VISIBLE);
		menu.performItemClick(null, 7, 7); // the first premium colour
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Premium Watermarks", shadowOf(prompt).getTitle().toString());
		AppRun.waitFor(() -> true);
		// Picking a premium colour without owning it leaves the bar's pixels and the colour square
		// unchanged.
		assertEquals(0xFF000000, bar(a).getPixel(300, 2));
		assertEquals(square, a.findViewById(R.id.color_rect).getBackground());
		assertEquals(1003, buy(a, prompt));
	}

	@Test
	public void purchaseBoxesUncheckWithoutBillingService() {
		Intent tap = tapFirstPicture();
		// Declared before the screen opens, so the screen's billing bind fails from the start.
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		Activity a = open(tap);
		AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int id : new int[] { R.id.remove_watermark_checkbox, R.id.remove_torrorix_logo, R.id.copy_caption_checkbox }) {
			// Each click must show no new dialog (the latest one stays the same as before), and
			// the box must stay unchecked.
			assertSame(before, click(a, id));
			assertFalse(((CheckBox) a.findViewById(id)).isChecked());
		}
		// The bar is still drawn even though billing is unavailable.
		assertNotEquals(null, bar(a));
	}

	@Test
	public void purchaseBoxesAskToBuyWhileUnpaid() {
		Activity a = open(tapFirstPicture());
		Object[][] boxes = { { R.id.remove_watermark_checkbox, "Remove Watermark", 1001 },
				{ R.id.remove_torrorix_logo, "Remove TorroRix Logo", 1005 },
				{ R.id.copy_caption_checkbox, "Copy Caption", 1002 } };
		for (Object[] box : boxes) {
			AlertDialog prompt = click(a, (Integer) box[0]);
			assertFalse(((CheckBox) a.findViewById((Integer) box[0])).isChecked());
			assertEquals(box[1], shadowOf(prompt).getTitle().toString());
			// Each box's buy button starts its purchase with its own request code.
			assertEquals(box[2], buy(a, prompt));
		}
		// The purchase screen answers OK; the box follows what the service says is owned.
		Intent purchase = shadowOf(a).getNextStartedActivity();
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"copycaption\"}");
		// A RESULT_OK alone leaves the box unchecked, because the service does not yet list the
		// product as owned.
		shadowOf(a).receiveResult(purchase, Activity.RESULT_OK, result);
		assertFalse(((CheckBox) a.findViewById(R.id.copy_caption_checkbox)).isChecked());
		// Once the service lists it, the same result checks the box.
		AppRun.billing.markOwnedForTest("copycaption");
		shadowOf(a).receiveResult(purchase, Activity.RESULT_OK, result);
		assertTrue(((CheckBox) a.findViewById(R.id.copy_caption_checkbox)).isChecked());
	}

	@Test
	public void ownedBoxesHideTheBarAndDropTheLogo() {
		Activity a = open(tapFirstPicture());
		// Both products are owned before the clicks, so the boxes act without a prompt.
		AppRun.billing.markOwnedForTest("removewatermark");
		AppRun.billing.markOwnedForTest("removerepostwhizlogo");
		click(a, R.id.remove_watermark_checkbox);
		// Hiding the bar removes its drawable, so bar() returns null.
		assertNull(bar(a));
		click(a, R.id.remove_watermark_checkbox);
		assertNotEquals(null, bar(a));
		click(a, R.id.remove_torrorix_logo);
		// Without the logo, the orange at (50, 30) changes once the bar is redrawn.
		AppRun.waitFor(() -> bar(a).getPixel(50, 30) != ORANGE);
	}

	@Test
	public void saveImageWritesThePictureWithItsBarAndTellsTheGallery() {
		Activity a = open(tapFirstPicture());
		AppRun.waitFor(() -> picture(a).getWidth() == 640);
		// Saving sends a media scan broadcast as the last one, and that broadcast's data URI is
		// the written file.
		a.findViewById(R.id.ar_save).performClick();
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File saved = new File(scan.getData().getPath());
		assertEquals(TorroRix.BASEDIR, saved.getParent());
		// The file is named after the post's poster followed by digits.
		assertTrue(saved.getName().matches("ocean_eye_\\d+\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		int photo = png.getPixel(160, 100); // the stand-in's blue picture, not the grey placeholder
		assertTrue(Color.blue(photo) > Color.red(photo) + 64);
		// The orange logo pixel at (20, 305) shows the bar is merged into the saved picture.
		assertEquals(ORANGE, png.getPixel(20, 305));
		assertEquals("Image Saved in SD Card Successfully!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void repostSharesToInstagramOrOffersToGetIt() {
		Activity a = open(tapFirstPicture());
		// Without the Instagram package installed, the screen offers a way to get it and starts
		// nothing.
		assertEquals("Instagram needed", shadowOf(click(a, R.id.repost_btn)).getTitle().toString());
		assertNull(shadowOf(a).getNextStartedActivity());
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		// Installing a package with that name is enough for the screen to share to it.
		shadowOf(app.getPackageManager()).installPackage(instagram);
		a.findViewById(R.id.repost_btn).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals("com.instagram.android", share.getPackage());
		File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The shared file is 320 wide, not the 640 of the downloaded picture.
		assertEquals(320, BitmapFactory.decodeFile(shared.getPath()).getWidth());
	}

	@Test
	public void saveForLaterStoresThePostOnce() {
		Activity a = open(tapFirstPicture());
		// The button is found by its label text.
		View later = withText(a.getWindow().getDecorView(), "Save for later");
		later.performClick();
		assertEquals("Saved for reposting later", ShadowToast.getTextOfLatestToast());
		later.performClick();
		assertEquals("Already saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPictureAndProfileUrlsStillDrawTheBar() {
		Intent tap = tapFirstPicture();
		open(tap).finish(); // a good post first, whose poster's picture loads
		assertTrue(new File(Constants.PROFILE_IMAGE_PATH).exists());
		FeedModel post = (FeedModel) tap.getSerializableExtra("feed_model");
		// Keeps the server path and swaps the last path segment, so a URL ending in /x.jpg ends in
		// /missing.png and fails to load.
		String missing = post.getImageUrlHigh().replaceAll("[^/]+$", "missing.png");
		// Same poster and caption, with the three image URL arguments set to the missing file and
		// empty strings in the other two text slots.
		FeedModel broken = new FeedModel("picture", post.getUsername(), post.getUserid(), "", missing, missing,
				missing, "", post.getCaption(), 0, 0);
		Activity a = open(new Intent(app, HighRepostActivity.class).putExtra("feed_model", broken));
		assertEquals(ORANGE, bar(a).getPixel(50, 30));
		int textWidth = new WatermarkUsernameText("ocean_eye", false).getTextWidth();
		assertEquals(0, bar(a).getPixel(575 - textWidth + 23, 30)); // no photo on the clear bar
		assertEquals(64, picture(a).getWidth()); // the placeholder
	}
}
