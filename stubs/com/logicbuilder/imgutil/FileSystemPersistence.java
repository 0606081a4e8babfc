// Stand-in for the logicbuilder image utility's disk cache, written for this project: it keeps
// data as files in one folder, created on first store.
package com.logicbuilder.imgutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystemPersistence {
	private final File mDir;

	public FileSystemPersistence(String dir) {
		mDir = new File(dir);
	}

	/** Returns the stored data, or null when there is none or it cannot be read. */
	public byte[] loadData(String key) {
		File file = new File(mDir, key);
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return HttpImageManager.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public void storeData(String key, byte[] data) {
		mDir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(mDir, key));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// The cache is optional: the bitmap is still kept in memory.
		}
	}
}
