// Stand-in for the store's in-app billing service: callback of an inventory query.
package com.garvafen.mediasync.billing;

import java.util.List;

public interface InventoryListener {
    void onQueryInventoryFinished(BillingResult result, List<Purchase> owned);
}
