package com.torrorix;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * In-app billing (API version 3) calls for one-time ("inapp") products.
 */
public class InAppBillingUtils {

	private static final int BILLING_API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final int BILLING_RESPONSE_RESULT_OK = 0;

	/**
	 * Starts the purchase flow. Its result comes back to the activity's onActivityResult under
	 * requestCode.
	 */
	public static void buySku(Activity activity, IInAppBillingService service, String sku, int requestCode) {
		try {
			Bundle buyIntentBundle = service.getBuyIntent(BILLING_API_VERSION,
					activity.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			if (buyIntentBundle.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the service answers OK and its list of owned products holds sku.
	 */
	public static boolean isSkuBought(Context context, IInAppBillingService service, String sku)
			throws RemoteException {
		Bundle ownedItems = service.getPurchases(BILLING_API_VERSION, context.getPackageName(),
				ITEM_TYPE_INAPP, null);
		if (ownedItems.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
			return false;
		}
		ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		return ownedSkus != null && ownedSkus.contains(sku);
	}
}
