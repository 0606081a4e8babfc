package com.torrorix.util;

import android.os.Build;

/**
 * System version checks.
 */
public class AppUtil {

	/**
	 * The high-quality repost screen encodes with MediaCodec surfaces, which need API 18.
	 */
	public static boolean isSystemHighVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static int getSystemVer() {
		return Build.VERSION.SDK_INT;
	}
}
