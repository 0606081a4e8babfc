// Stand-in for the ffmpeg4android client's preferences holder, written for this project: it
// only keeps the context it is given.
package com.netcompss.ffmpeg4android_client;

import android.content.Context;

public class Prefs {
	private Context mContext;

	public void setContext(Context context) {
		mContext = context;
	}
}
