/*
 * onCreate builds the buttons and marks the screen busy, then starts BillingHelper setup with a
 * BillingSetupListener. The setup, inventory, purchase and consume listeners are built with this
 * activity, which lets them reach the package-private fields and updateUi, setBusy, showMessage
 * and showError. Each purchase click goes through launchPurchase, which disables the buttons until
 * the flow reports back. onDestroy unregisters the broadcast receiver and disposes the helper.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvafen.mediasync.billing.BillingException;
import com.garvafen.mediasync.billing.BillingHelper;
import com.garvafen.mediasync.billing.IabBroadcastReceiver;
import com.garvafen.mediasync.billing.InventoryListener;
import com.garvafen.mediasync.util.AppLog;

/**
 * The upgrade screen: shows whether the user has premium and the infinite gas subscription, and
 * buys premium, gas or the subscription from the store.
 */
public class ActivityBilling extends Activity implements IabBroadcastReceiver.Listener, View.OnClickListener {
	private static final String TAG = "ActivityBilling";

	BillingHelper billingHelper;
	IabBroadcastReceiver broadcastReceiver;
	/**
	 * Each listener is created once with the activity and reused for every call of its kind.
	 */
	InventoryListener inventoryListener = new InventoryFinishedListener(this);
	ConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(this);
	private final PurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener(this);
	/**
	 * premium and subscribed are what updateUi shows.
	 */
	boolean premium;
	boolean subscribed;
	String subscriptionToken;
	String subscriptionSku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing);
		findViewById(R.id.billing_buy_premium).setOnClickListener(this);
		findViewById(R.id.billing_buy_gas).setOnClickListener(this);
		findViewById(R.id.billing_subscribe).setOnClickListener(this);
		updateUi();

		// Busy until the inventory tells what the user owns.
		setBusy(true);
		billingHelper = new BillingHelper(this);
		billingHelper.startSetup(new BillingSetupListener(this));
	}

	@Override
	protected void onDestroy() {
		// Both are null-checked because either may not have been created when the activity is
		// destroyed. Setting them to null afterwards keeps later code from using a disposed
		// helper.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Each button maps to one store SKU: premium, gas or infinite_gas_yearly.
		switch (view.getId()) {
		case R.id.billing_buy_premium:
			launchPurchase("premium");
			break;
		case R.id.billing_buy_gas:
			launchPurchase("gas");
			break;
		case R.id.billing_subscribe:
			launchPurchase("infinite_gas_yearly");
			break;
		default:
			break;
		}
	}

	private void launchPurchase(String sku) {
		AppLog.debug(TAG, "Launching purchase flow for " + sku);
		setBusy(true);
		try {
			billingHelper.launchPurchaseFlow(sku, purchaseFinishedListener);
		} catch (BillingException e) {
			showError("Error launching purchase flow. Another async operation in progress.");
			setBusy(false);
		}
	}

	/** Purchases changed outside the app: the inventory is queried again. */
	@Override
	public void receivedBroadcast() {
		AppLog.debug(TAG, "Received broadcast notification. Querying inventory.");
		try {
			// Unlike a purchase, this query leaves the busy state unchanged.
			billingHelper.queryInventoryAsync(inventoryListener);
		} catch (BillingException e) {
			showError("Error querying inventory. Another async operation in progress.");
		}
	}

	void showMessage(String message) {
		AppLog.info(TAG, message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	void showError(String message) {
		AppLog.error(TAG, "**** Billing error: " + message);
		Toast.makeText(this, "Error: " + message, Toast.LENGTH_LONG).show();
	}

	void updateUi() {
		((TextView) findViewById(R.id.billing_premium)).setText(premium ? "Premium" : "Not premium");
		((TextView) findViewById(R.id.billing_subscribed)).setText(subscribed
				? "Subscribed to infinite gas" : "Not subscribed to infinite gas");
	}

	/**
	 * The progress view and all three buttons change together, so no second purchase can start
	 * while one is running.
	 */
	void setBusy(boolean busy) {
		findViewById(R.id.billing_busy).setVisibility(busy ? View.VISIBLE : View.GONE);
		findViewById(R.id.billing_buy_premium).setEnabled(!busy);
		findViewById(R.id.billing_buy_gas).setEnabled(!busy);
		findViewById(R.id.billing_subscribe).setEnabled(!busy);
	}
}
