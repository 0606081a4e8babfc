package com.torrorix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking file download, so it cannot run on the main thread.
 */
public class DownloadUtils {

	/**
	 * Saves the body of url to path, creating the parent folders. Failures are swallowed and leave
	 * no file at path: an older file there is deleted first, a partly written one after.
	 */
	public static void downloadFile(String url, String path) {
		File file = new File(path);
		HttpURLConnection connection = null;
		file.delete();
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			file.delete();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
