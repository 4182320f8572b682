// Stand-in for the store's in-app billing service. It answers unpaid: setup succeeds, the
// inventory owns nothing and a purchase fails as not bought. Only a test's own call
// (reportPurchase) makes it hold a purchase. Answers arrive on the main thread, as the real
// service's do, and only one asynchronous operation may run at a time.
package com.garvafen.mediasync.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    /** Response codes of the store. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = new ArrayList<Purchase>();
    private String asyncOperation;

    public BillingHelper(Context context) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryListener listener) throws BillingException {
        flagStartAsync("refresh inventory");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncOperation = null;
                listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."),
                        new ArrayList<Purchase>(owned));
            }
        });
    }

    public void launchPurchaseFlow(final String sku, final PurchaseListener listener) throws BillingException {
        flagStartAsync("launchPurchaseFlow");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncOperation = null;
                Purchase purchase = find(sku);
                if (purchase == null) {
                    listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "Purchase not bought"), null);
                } else {
                    listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) throws BillingException {
        flagStartAsync("consume");
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncOperation = null;
                if (owned.remove(purchase)) {
                    listener.onConsumeFinished(purchase, new BillingResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
                } else {
                    listener.onConsumeFinished(purchase, new BillingResult(RESULT_ITEM_NOT_OWNED, "Item not owned"));
                }
            }
        });
    }

    /** A test's own call: the store holds a purchase of sku, as if it had been paid. */
    public void reportPurchase(String sku) {
        owned.add(new Purchase(sku, "token-" + sku));
    }

    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        asyncOperation = null;
    }

    private Purchase find(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private void flagStartAsync(String operation) throws BillingException {
        if (asyncOperation != null) {
            throw new BillingException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }
}
