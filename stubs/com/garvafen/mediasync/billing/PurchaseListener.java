// Stand-in for the store's in-app billing service: callback of a purchase flow.
package com.garvafen.mediasync.billing;

public interface PurchaseListener {
    void onPurchaseFinished(BillingResult result, Purchase purchase);
}
