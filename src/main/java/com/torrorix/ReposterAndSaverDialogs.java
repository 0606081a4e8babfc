/*
 * Shows the app's alert dialogs: four purchase prompts and three plain messages. Each prompt's
 * positive button passes a product id and request code to InAppBillingUtils.buySku, and its
 * negative button closes with no action. Only the downloading dialog is kept in a field, so
 * showDownloadingVideo and dismissDownloadingDialogIfNeeded must be called on the same instance.
 * All other dialogs are shown and forgotten.
 */
package com.torrorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.vending.billing.IInAppBillingService;

public class ReposterAndSaverDialogs {
	
	/**
	 * Null until showDownloadingVideo runs; it is not cleared after dismissal.
	 */
	private	AlertDialog downloadingDialog = null;
	
	/**
	 * buySku takes an Activity, so this prompt needs an Activity rather than a plain Context. Here
	 * the product id is "copycaption" with request code 1002.
	 */
	public void showBuyCopyCaption(final Activity context, final IInAppBillingService service){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.copy_caption);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.copy_caption_payment_message)
				.setPositiveButton(R.string.copy_1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								InAppBillingUtils.buySku(context,
										service,
										"copycaption",
										1002);
							}
						})
				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							// Empty: the button only closes the dialog.
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.create();
		builder.show();
	}
	
	
	/**
	 * Same prompt pattern, with product id "removewatermark" and request code 1001.
	 */
	public void showBuyRemoveWatermark(final Activity context, final IInAppBillingService service){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.remove_watermark);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.payment_message)
				.setPositiveButton(R.string.remove_2,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								InAppBillingUtils.buySku(context,
										service,
										"removewatermark",
										1001);
							}
						})
				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.create();
		builder.show();
	}
	
	
	/**
	 * Same prompt pattern, with product id "removerepostwhizlogo" and request code 1005.
	 */
	public void showBuyRemoveTorrorixLogo(final Activity context, final IInAppBillingService service){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.remove_torrorix_logo);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.payment_repostwhizlogo_message)
				.setPositiveButton(R.string.remove_3,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								InAppBillingUtils.buySku(context,
										service,
										"removerepostwhizlogo",
										1005);
							}
						})
				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.create();
		builder.show();
	}
	
	
	
	/**
	 * Same prompt pattern, with product id "premiumwatermarks" and request code 1003.
	 */
	public void showBuyPremiumWatermarks(final Activity context, final IInAppBillingService service){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.premium_watermark);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.premium_watermark_payment_message)
				.setPositiveButton(R.string.buy_1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								InAppBillingUtils.buySku(context,
										service,
										"premiumwatermarks",
										1003);
							}
						})
				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		builder.create();
		builder.show();
	}
	
	

	/**
	 * Not cancelable, so the user must press Ok to close it.
	 */
	public void showAddTag(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("Info");
        dialogBuilder.setMessage("Add #TorroRix tag to your video to get more likes");
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setCancelable(false);
        // A local variable that hides the field, so dismissDownloadingDialogIfNeeded never closes
        // this dialog.
        AlertDialog downloadingDialog = dialogBuilder.create();
        downloadingDialog.show();
	}
	
	
	/**
	 * It has no buttons and cannot be cancelled, so it stays up until
	 * dismissDownloadingDialogIfNeeded is called. A second call replaces the field, and the
	 * earlier dialog can then no longer be dismissed through this class.
	 */
	public void showDownloadingVideo(Context context) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle("1 of 2 Downloading video...");
        dialogBuilder.setMessage("Downloading video, please wait");
        dialogBuilder.setCancelable(false);
        downloadingDialog = dialogBuilder.create();
        downloadingDialog.show();
	}

	public void dismissDownloadingDialogIfNeeded(){
		// Guards the case where showDownloadingVideo never ran. Because the field is kept, a later
		// call dismisses the same dialog again.
		if(downloadingDialog != null){
			downloadingDialog.dismiss();
		}
	}

	public void showCaptionCopied(Context context) {
		AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(context);
		infoDialogBuilder.setTitle(R.string.copy_caption);
		infoDialogBuilder.setIcon(R.drawable.icon);
		infoDialogBuilder.setMessage(R.string.copy_caption_message);
		// The null listener means Ok simply closes the dialog.
		infoDialogBuilder.setPositiveButton(R.string.ok, null);
		infoDialogBuilder.create();
		infoDialogBuilder.show();
	}

}
