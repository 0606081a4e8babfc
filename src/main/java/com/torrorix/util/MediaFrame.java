package com.torrorix.util;

import android.graphics.Bitmap;

/**
 * One grabbed frame. Audio frames use pbData with cbData as the byte count; video frames draw
 * into bmpData.
 */
public class MediaFrame {
	public long cbData;
	public byte[] pbData;
	public Bitmap bmpData;
}
