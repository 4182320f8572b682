// Stand-in for the store's in-app billing service: callback of consumeAsync.
package com.garvafen.mediasync.billing;

public interface ConsumeListener {
    void onConsumeFinished(Purchase purchase, BillingResult result);
}
