/*
 * Tests the Watermark orientation rules and ImageUtils.overlayInstagram directly, without a repost
 * screen. drawn builds a watermark for one owner. turnTo acts out an orientation button press with
 * a bare View whose id is the orientation id, and returns the bar bitmap that results. The tests
 * then check pixel colours, video offsets, layout params, which list positions are premium and
 * where the overlay lands.
 */
package com.torrorix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorix.watermark.Watermark;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkRulesTest {
	/**
	 * ORANGE is shared with RepostPictureTest so both files check the same logo colour.
	 */
	static final int ORANGE = RepostPictureTest.ORANGE, MATCH = RelativeLayout.LayoutParams.MATCH_PARENT;
	final Context context = RuntimeEnvironment.getApplication();

	Watermark drawn() {
		Watermark w = new Watermark(null);
		w.createWatermark(context, "ocean_eye", false);
		return w;
	}

	Bitmap turnTo(Watermark w, int orientation) {
		View button = new View(context);
		button.setId(orientation);
		// applyNewWatermark picks the orientation from the clicked view's id, so a plain View with
		// that id is enough.
		w.applyNewWatermark(button);
		return w.getWatermarkBitmap();
	}

	@Test
	public void theSameOrientationTwiceDoesNotTurnTheBar() {
		Watermark w = drawn();
		turnTo(w, R.id.watermark_right);
		// Pressing right a second time leaves the bar as the first press drew it, so the logo
		// pixel is still orange.
		assertEquals(ORANGE, turnTo(w, R.id.watermark_right).getPixel(27, 589));
	}

	@Test
	public void positionsAndLayoutParamsFollowTheOrientation() {
		Watermark w = drawn();
		// {orientation, x and y on a 480x360 video, width, height, left and top margin in a
		// 1080x1080 view}
		int[][] cases = { { R.id.watermark_bottom, 0, 302, MATCH, 97, 0, 983 },
				{ R.id.watermark_up, 0, 0, MATCH, 97, 0, 0 }, { R.id.watermark_left, 0, 0, 97, MATCH, 0, 0 },
				{ R.id.watermark_right, 422, 0, 97, MATCH, 983, 0 } };
		for (int[] c : cases) {
			// The same Watermark is turned in turn to each orientation, so each case also checks
			// that turning from the previous one works.
			Bitmap bar = turnTo(w, c[0]);
			assertEquals(c[1], w.getXWatermarkPosition(480));
			assertEquals(c[2], w.getYWatermarkPosition(360));
			// The bar's height is passed before its width, in the order getLayoutParams takes
			// them.
			RelativeLayout.LayoutParams p = w.getLayoutParams(1080, 1080, bar.getHeight(), bar.getWidth());
			// Comparing whole rows as strings makes a failure show every value of the case at
			// once.
			assertEquals(Arrays.toString(c), Arrays.toString(new int[] { c[0], c[1], c[2], p.width, p.height,
					p.leftMargin, p.topMargin }));
		}
	}

	@Test
	public void onlyThePremiumSectionIsPremium() {
		Watermark w = drawn();
		w.createColorListViewIfNeeded(context, false, "ocean_eye", false);
		for (int position = 1; position < w.getColorListViewItems().size(); position++) {
			// Position 6 is skipped; every other position from 1 on is premium exactly when it
			// lies above 6.
			if (position != 6) {
				assertEquals(position > 6, w.isWatermarkInPremium(context, position));
			}
		}
	}

	@Test
	public void overlayPutsTheBarAtItsOrientationsOffset() {
		Bitmap photo = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF0000FF);
		Bitmap bar = Bitmap.createBitmap(640, 58, Bitmap.Config.ARGB_8888);
		bar.eraseColor(0xFFFF0000);
		Bitmap tall = Bitmap.createBitmap(58, 640, Bitmap.Config.ARGB_8888);
		// Blue photo and red bars 58 pixels thick, so any red pixel in the output comes from the
		// bar.
		tall.eraseColor(0xFFFF0000);
		// {orientation, first x and y under the bar, the pixel just before it}
		int[][] cases = { { R.id.watermark_bottom, 0, 582, 0, 581 }, { R.id.watermark_right, 582, 0, 581, 0 },
				{ R.id.watermark_up, 0, 0, 0, 58 }, { R.id.watermark_left, 0, 0, 58, 0 } };
		for (int[] c : cases) {
			boolean vertical = c[0] == R.id.watermark_left || c[0] == R.id.watermark_right;
			Bitmap out = ImageUtils.overlayInstagram(photo, vertical ? tall : bar, c[0]);
			assertEquals(0xFFFF0000, out.getPixel(c[1], c[2]));
			assertEquals(0xFF0000FF, out.getPixel(c[3], c[4]));
		}
		// With 0, which matches none of the orientation ids, the bottom-left pixel stays blue, so
		// no bottom bar is drawn.
		assertEquals(0xFF0000FF, ImageUtils.overlayInstagram(photo, bar, 0).getPixel(0, 639));
	}
}
