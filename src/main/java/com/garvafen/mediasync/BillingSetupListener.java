package com.garvafen.mediasync;

import android.content.IntentFilter;
import android.util.Log;

import com.garvafen.mediasync.billing.BillingException;
import com.garvafen.mediasync.billing.BillingResult;
import com.garvafen.mediasync.billing.IabBroadcastReceiver;
import com.garvafen.mediasync.billing.OnIabSetupFinishedListener;

/**
 * Runs when billing setup completes; on success it registers for purchase updates before querying
 * the inventory.
 */
final class BillingSetupListener implements OnIabSetupFinishedListener {
    final ActivityBilling billing;

    BillingSetupListener(ActivityBilling billing) {
        this.billing = billing;
    }

    // Receives a BillingResult indicating the setup result
    @Override
    public final void onIabSetupFinished(BillingResult result) {
        Log.d("ActivityBilling", "Setup finished.");

        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
        	billing.showError("Problem setting up in-app billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (billing.billingHelper == null) return;

        // Register for purchase update broadcasts before querying the inventory.
        billing.broadcastReceiver = new IabBroadcastReceiver(billing);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        billing.registerReceiver(billing.broadcastReceiver, broadcastFilter);

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d("ActivityBilling", "Setup successful. Querying inventory.");
        try {
            // Results arrive in billing.inventoryListener; only one async billing operation may
            // run at a time.
            billing.billingHelper.queryInventoryAsync(billing.inventoryListener);
        }
        catch (BillingException e) {
        	billing.showError("Error querying inventory. Another async operation in progress.");
        }
    }
}
