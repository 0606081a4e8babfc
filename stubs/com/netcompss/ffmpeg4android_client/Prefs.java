// Stand-in for the ffmpeg4android client's preferences holder, written for this project. The
// machine's ffmpeg needs no preferences, so it keeps nothing.
package com.netcompss.ffmpeg4android_client;

import android.content.Context;

public class Prefs {

	public void setContext(Context context) {
	}
}
