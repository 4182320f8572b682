// Stand-in for the store's in-app billing service: callback of the helper's setup.
package com.garvafen.mediasync.billing;

public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(BillingResult result);
}
