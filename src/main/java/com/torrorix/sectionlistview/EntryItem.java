package com.torrorix.sectionlistview;

import android.graphics.Bitmap;

/**
 * An entry row: the preview bitmap and the id it stands for (a watermark drawable id).
 */
public class EntryItem implements Item {
	private final Bitmap bitmap;
	private final int id;

	public EntryItem(Bitmap bitmap, int id) {
		this.bitmap = bitmap;
		this.id = id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getId() {
		return id;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
