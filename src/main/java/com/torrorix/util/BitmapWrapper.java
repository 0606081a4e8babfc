/*
 * Delegates to Bitmap.createBitmap unchanged, passing the source region, the optional matrix and
 * the filter flag in the same order.
 */
package com.torrorix.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Passes bitmap creation through to Bitmap.
 */
public class BitmapWrapper {

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m,
			boolean filter) {
		return Bitmap.createBitmap(source, x, y, width, height, m, filter);
	}
}
