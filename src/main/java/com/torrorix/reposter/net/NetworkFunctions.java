package com.torrorix.reposter.net;

import com.torrorix.activities.ActivityMode;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class NetworkFunctions {

	private static final int TIMEOUT_MILLIS = 15000;

	/**
	 * GETs url and returns the body as text. Any failure, a non-2xx status included, gives "",
	 * never null. Outside INSTAGRAM mode a non-null key is sent as the Vine session header.
	 */
	public static String fetchJsonString(String url, String key, ActivityMode mode) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			if (mode != ActivityMode.INSTAGRAM && key != null) {
				connection.setRequestProperty("vine-session-id", key);
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				return "";
			}
			return IOUtils.toString(connection.getInputStream(), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
