/*
 * Callback that receives a finished request's code, success flag, error message and parsed result.
 */
package com.torrorix.reposter.net;

public interface DownloadListener {
	public void downloaded(int request_code, boolean response_status,
			String custom_message, Object result);
}
