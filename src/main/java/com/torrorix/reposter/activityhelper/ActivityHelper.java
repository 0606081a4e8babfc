/*
 * Checks whether the Instagram app is installed and, if it is not, offers to open its store page.
 * Both methods use the same package name.
 */
package com.torrorix.reposter.activityhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.torrorix.R;

/**
 * Checks for the Instagram app, which reposting hands the picture or video to.
 */
public class ActivityHelper {

	private static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	public static boolean isInstagramAvailable(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// reaching the next line means Instagram is present. Flags 0 ask for no extra details.
			context.getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Offers Instagram's store page. Declining only closes the dialog.
	 */
	public static void showDownloadDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Instagram needed");
		builder.setMessage("Reposting needs the Instagram app. Download it now?")
				.setPositiveButton("Download",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + INSTAGRAM_PACKAGE)));
							}
						})
				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.show();
	}
}
