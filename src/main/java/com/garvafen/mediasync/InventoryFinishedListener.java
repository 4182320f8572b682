/*
 * Callback of the inventory query. On success it recomputes the activity's premium and
 * subscription flags from the owned purchases, then refreshes the UI and clears busy. On failure
 * it shows the error and clears busy.
 */
package com.garvafen.mediasync;

import android.util.Log;

import com.garvafen.mediasync.billing.BillingResult;
import com.garvafen.mediasync.billing.InventoryListener;
import com.garvafen.mediasync.billing.Purchase;

import java.util.List;

/**
 * Reads from the inventory what the user owns: premium and the infinite gas subscription.
 */
final class InventoryFinishedListener implements InventoryListener {
	final ActivityBilling billingActivity;

	InventoryFinishedListener(ActivityBilling billingActivity) {
		this.billingActivity = billingActivity;
	}

	@Override
	public final void onQueryInventoryFinished(BillingResult result, List<Purchase> owned) {
		Log.d("ActivityBilling", "Query inventory finished: " + result);

		// Have we been disposed of in the meantime? If so, quit.
		if (billingActivity.billingHelper == null) return;

		if (result.isFailure()) {
			billingActivity.showError("Failed to query inventory: " + result);
			billingActivity.setBusy(false);
			return;
		}

		// Both flags are reset first, so a purchase that is no longer owned leaves its flag false;
		// subscriptionToken and subscriptionSku are written only when the subscription is found.
		billingActivity.premium = false;
		billingActivity.subscribed = false;
		// An SKU that matches neither name is skipped; an empty owned list leaves both flags
		// false.
		for (Purchase purchase : owned) {
			if (purchase.getSku().equals("premium")) {
				billingActivity.premium = true;
			} else if (purchase.getSku().equals("infinite_gas_yearly")) {
				billingActivity.subscribed = true;
				billingActivity.subscriptionToken = purchase.getToken();
				billingActivity.subscriptionSku = purchase.getSku();
			}
		}
		billingActivity.updateUi();
		billingActivity.setBusy(false);
	}
}
