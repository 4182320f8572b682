// Stand-in for the store's in-app billing service. It answers unpaid.
package com.garvafen.mediasync.billing;

import android.content.Context;

public class BillingHelper {
    public BillingHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
    }

    public void queryInventoryAsync(InventoryListener listener) throws BillingException {
    }

    public void consumeAsync(Purchase purchase, ConsumeListener listener) throws BillingException {
    }

    public void dispose() {
    }
}
