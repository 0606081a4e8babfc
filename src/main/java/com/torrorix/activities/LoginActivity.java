package com.torrorix.activities;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.torrorix.NavigationMap;
import com.torrorix.R;
import com.torrorix.reposter.net.NetworkFunctions;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Signs in for the mode it was started with: Instagram through OAuth in a WebView, Vine with a
 * username and password. On success the session is stored and the tabs open.
 */
public class LoginActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected int getLayout() {
		return R.layout.activity_login;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No account yet, so the options menu stays hidden here.
		return false;
	}

	@Override
	protected void initGui() {
		webView = (WebView) findViewById(R.id.login_webview);
		if (mode == ActivityMode.INSTAGRAM) {
			findViewById(R.id.vine_login_layout).setVisibility(View.GONE);
			webView.setWebViewClient(new InstagramLoginClient());
			webView.loadUrl(Constants.getInstagramAuthorizeUrl());
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * Catches the OAuth redirect and reads the token from its fragment, e.g.
	 * "torrorix://instagram_auth#access_token=abc". Every other page loads in the WebView.
	 */
	private class InstagramLoginClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!url.startsWith(Constants.INSTAGRAM_REDIRECT_URI)) {
				return false;
			}
			String token = null;
			for (String pair : url.substring(url.indexOf('#') + 1).split("&")) {
				if (pair.startsWith("access_token=")) {
					token = pair.substring("access_token=".length());
				}
			}
			new InstagramSelfTask().execute(token);
			return true;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return shouldOverrideUrlLoading(view, request.getUrl().toString());
		}
	}

	/**
	 * Fetches users/self for the token; the result is {id, username, full_name}, or null when the
	 * answer is missing or unreadable.
	 */
	private class InstagramSelfTask extends AsyncTask<String, Void, String[]> {

		private String token;

		@Override
		protected String[] doInBackground(String... params) {
			token = params[0];
			try {
				JSONObject data = new JSONObject(NetworkFunctions.fetchJsonString(
						Constants.getInstagramSelfUrl(token), null, ActivityMode.INSTAGRAM)).getJSONObject("data");
				return new String[] { data.getString("id"), data.getString("username"), data.getString("full_name") };
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String[] self) {
			if (self == null) {
				Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
				return;
			}
			new ReposterManager(LoginActivity.this).storeInstagramAccessToken(token, self[0], self[1], self[2]);
			NavigationMap.navigateToTab(LoginActivity.this, TabActivity.TAB_FEED_INTENT_VALUE, ActivityMode.INSTAGRAM);
			finish();
		}
	}

	public void vineLogin(View view) {
		String username = ((EditText) findViewById(R.id.vine_username)).getText().toString();
		String password = ((EditText) findViewById(R.id.vine_password)).getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			return;
		}
		new VineLoginTask().execute(username, password);
	}

	/**
	 * POSTs the username and password to the Vine authenticate URL. The result is the server's
	 * JSON answer, error answers included, or null when the server could not be reached or read.
	 */
	private class VineLoginTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(Constants.getVineAuthenticateUrl()).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				String body = "username=" + URLEncoder.encode(params[0], "UTF-8") + "&password="
						+ URLEncoder.encode(params[1], "UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
				int status = connection.getResponseCode();
				InputStream in = status >= 200 && status < 300 ? connection.getInputStream() : connection.getErrorStream();
				return new JSONObject(IOUtils.toString(in, "UTF-8"));
			} catch (Exception e) {
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(JSONObject answer) {
			String message;
			if (answer == null) {
				message = "Could not reach Vine";
			} else if (answer.optBoolean("success")) {
				JSONObject data = answer.optJSONObject("data");
				new ReposterManager(LoginActivity.this).storeVineData(data.optString("userId"), data.optString("key"));
				NavigationMap.navigateToTab(LoginActivity.this, TabActivity.TAB_FEED_INTENT_VALUE, ActivityMode.VINE);
				finish();
				return;
			} else {
				message = answer.optString("error", "Login failed");
			}
			((TextView) findViewById(R.id.login_message)).setText(message);
			Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}
}
