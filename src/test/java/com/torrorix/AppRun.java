package com.torrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Runs the app as a user would under Robolectric: the stand-in API server on 127.0.0.1, the
 * settings pointed at it, activities started by the intents the app sends.
 */
public final class AppRun {

	public static final ApiServer SERVER;

	static {
		try {
			SERVER = ApiServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("torrorix.instagram.api", SERVER.instagramBase());
		System.setProperty("torrorix.vine.api", SERVER.vineBase());
	}

	/**
	 * The billing service that answers the app's bind, as the device's store would: unpaid until
	 * a test marks a product owned.
	 */
	public static BillingServiceStandIn billing;
	private static Application billingApp;

	private AppRun() {
	}

	/** Starts the app as the launcher does, with the given extras on the launcher intent. */
	public static Activity launch(Intent extras) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torrorix");
		if (extras != null) {
			intent.putExtras(extras);
		}
		return start(intent);
	}

	/**
	 * Builds, creates, starts and resumes the activity the intent names; the app's billing bind
	 * is answered with the stand-in.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (billingApp != app) {
			billingApp = app;
			billing = new BillingServiceStandIn(app);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "Billing"), billing);
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the next activity that the given one asked for, or returns null if it asked none. */
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next == null ? null : AppRun.<T>start(next);
	}

	/**
	 * Signs the user of the stand-in data in from the login screen, playing the browser's part:
	 * fetches the authorize URL the WebView was given and hands the redirect to its client.
	 * Returns the screen the app went on to.
	 */
	public static Activity signInInstagram(String username) throws Exception {
		Activity main = launch(null);
		main.findViewById(R.id.login_btn).performClick();
		Activity login = follow(main);
		WebView web = (WebView) login.findViewById(R.id.login_webview);
		HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()
				+ "&username=" + username).openConnection();
		browser.setInstanceFollowRedirects(false);
		web.getWebViewClient().shouldOverrideUrlLoading(web, browser.getHeaderField("Location"));
		waitFor(login::isFinishing);
		return follow(login);
	}

	/** Lets the main looper run until the condition holds (background work posts to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What the screen shows: the title, every shown text, and a dialog on top. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "] "
				+ activity.getTitle() + "\n");
		texts(activity.getWindow().getDecorView(), out);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("dialog:\n");
			texts(dialog.getWindow().getDecorView(), out);
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(view.getClass().getSimpleName()).append(": ")
					.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}

	/** Picks an options menu item as a user would: builds the ABS menu, then selects the item. */
	public static void chooseMenuItem(Activity activity, int itemId) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(itemId));
	}
}
