package com.torrorix.activities;

/**
 * Repost base for high-version systems: a ReposterAndSaver that also declares the native media
 * calls the highencoder package makes. Times are in seconds and the int handle is the media index
 * from nativeOpenAudio or nativeOpenVideo. The native media library behind them is not part of
 * this project, and nothing loads it.
 */
public abstract class HighReposterAndSaver extends ReposterAndSaver {

	public static native int nativeOpenAudio(String fileName);

	public static native int nativeOpenVideo(String fileName);

	public static native double nativeGetTotalTime(int mediaIndex);

	public static native void nativeThreadStart(int mediaIndex);

	public static native void nativeClose(int mediaIndex);

	/**
	 * Returns the number of bytes written into buffer, or -2 when a seek to time is needed first.
	 */
	public static native int nativeUpdateAudio(int mediaIndex, double time, int size, byte[] buffer);

	public static native int nativeUpdateVideo(int mediaIndex, double time);

	public static native int nativeSeek(int mediaIndex, double time);

	public static native void nativeSetVideoInfo(int mediaIndex, int drawInstX, int drawInstY, int resampleW,
			int resampleH, int boxPosX, int boxPosY, int startPosX, int startPosY, int boxWH);
}
