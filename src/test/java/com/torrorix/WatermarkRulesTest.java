package com.torrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.IInAppBillingService;
import com.torrorix.watermark.Watermark;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatermarkRulesTest {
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
		w.applyNewWatermark(button);
		return w.getWatermarkBitmap();
	}

	@Test
	public void barTurnsByTheAngleBetweenOldAndNewOrientation() {
		Watermark w = drawn();
		// {orientation, where the logo ends up}: up keeps bottom's angle, the same one twice
		// does not turn, and each step turns from where the bar was.
		int[][] steps = { { R.id.watermark_up, 50, 30 }, { R.id.watermark_right, 27, 589 },
				{ R.id.watermark_right, 27, 589 }, { R.id.watermark_left, 30, 50 },
				{ R.id.watermark_bottom, 50, 30 } };
		for (int[] step : steps) {
			assertEquals(ORANGE, turnTo(w, step[0]).getPixel(step[1], step[2]));
		}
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
			Bitmap bar = turnTo(w, c[0]);
			assertEquals(c[1], w.getXWatermarkPosition(480));
			assertEquals(c[2], w.getYWatermarkPosition(360));
			RelativeLayout.LayoutParams p = w.getLayoutParams(1080, 1080, bar.getHeight(), bar.getWidth());
			assertEquals(Arrays.toString(c), Arrays.toString(new int[] { c[0], c[1], c[2], p.width, p.height,
					p.leftMargin, p.topMargin }));
		}
	}

	@Test
	public void onlyThePremiumSectionIsPremium() {
		Watermark w = drawn();
		w.createColorListViewIfNeeded(context, false, "ocean_eye", false);
		for (int position = 1; position < w.getColorListViewItems().size(); position++) {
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
		assertEquals(0xFF0000FF, ImageUtils.overlayInstagram(photo, bar, 0).getPixel(0, 639));
	}

	@Test
	public void skuCountsAsBoughtOnlyWhenTheServiceListsItWithAnOkAnswer() throws Exception {
		BillingServiceStandIn billing = new BillingServiceStandIn(context);
		assertFalse(InAppBillingUtils.isSkuBought(context, billing, "removewatermark"));
		billing.markOwnedForTest("removewatermark");
		assertTrue(InAppBillingUtils.isSkuBought(context, billing, "removewatermark"));
		assertFalse(InAppBillingUtils.isSkuBought(context, billing, "copycaption"));

		IInAppBillingService failing = new IInAppBillingService.Stub() {
			@Override
			public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) {
				return null;
			}

			@Override
			public Bundle getPurchases(int v, String p, String type, String token) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 6);
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("removewatermark")));
				return answer;
			}
		};
		assertFalse(InAppBillingUtils.isSkuBought(context, failing, "removewatermark"));
	}
}
