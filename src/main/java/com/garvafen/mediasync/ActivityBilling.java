package com.garvafen.mediasync;

import android.app.Activity;

import com.garvafen.mediasync.billing.BillingHelper;
import com.garvafen.mediasync.billing.IabBroadcastReceiver;
import com.garvafen.mediasync.billing.InventoryListener;

public class ActivityBilling extends Activity implements IabBroadcastReceiver.Listener {
	BillingHelper billingHelper;
	IabBroadcastReceiver broadcastReceiver;
	InventoryListener inventoryListener;
	ConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(this);
	boolean premium;
	boolean subscribed;
	String subscriptionToken;
	String subscriptionSku;

	@Override
	public void receivedBroadcast() {
	}

	void showMessage(String message) {
	}

	void showError(String message) {
	}

	void updateUi() {
	}

	void setBusy(boolean busy) {
	}
}
