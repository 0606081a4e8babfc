// Stand-in for the Google Play in-app billing service, written for this project. It answers
// unpaid: no sku is owned unless a test marks it with markOwnedForTest.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
	private final Context mContext;
	private final List<String> mOwnedSkus = new ArrayList<String>();

	public BillingServiceStandIn(Context context) {
		mContext = context;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT",
				PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> items;
		synchronized (mOwnedSkus) {
			items = new ArrayList<String>(mOwnedSkus);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		return bundle;
	}

	/**
	 * The only way a sku becomes owned. Only a test's own call may use it; no app code, setting
	 * or start calls it.
	 */
	public void markOwnedForTest(String sku) {
		synchronized (mOwnedSkus) {
			if (!mOwnedSkus.contains(sku)) {
				mOwnedSkus.add(sku);
			}
		}
	}
}
