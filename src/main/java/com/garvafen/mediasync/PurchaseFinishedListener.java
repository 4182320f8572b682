/*
 * Handles the result of a purchase flow for the billing activity. A failure shows the error and
 * clears the busy state. A success is dispatched on the product SKU: gas is consumed
 * asynchronously and the consume listener finishes that flow, while premium and
 * infinite_gas_yearly each set the matching activity fields, refresh the UI and clear busy.
 */
package com.garvafen.mediasync;

import android.util.Log;

import com.garvafen.mediasync.billing.BillingException;
import com.garvafen.mediasync.billing.BillingResult;
import com.garvafen.mediasync.billing.Purchase;
import com.garvafen.mediasync.billing.PurchaseListener;

// Callback for when a purchase is finished
final class PurchaseFinishedListener implements PurchaseListener {
final ActivityBilling billingActivity;
PurchaseFinishedListener(ActivityBilling billingActivity) {
	this.billingActivity=billingActivity;
}

@Override
public final void onPurchaseFinished(BillingResult result, Purchase purchase) 
{
	Log.d( "ActivityBilling", "Purchase finished: " + result + ", purchase: " +
			purchase);

	// Without a billing helper nothing is shown and the busy state is left as it is.
	if ( this.billingActivity.billingHelper == null ) return;

	if ( result.isFailure() ) 
	{
		this.billingActivity.showError( "Error purchasing: " + result );
		this.billingActivity.setBusy( false );
		return;
	}

	Log.d( "ActivityBilling", "Purchase successful." );

	if (purchase.getSku().equals( "gas" ) ) 
	{
		Log.d( "ActivityBilling", "Purchase is gas. Starting gas consumption." );
		try 
		{
			// Busy is not cleared on this path; the consume listener clears it when consumption
			// ends. If another async operation is running, the error is shown and busy is cleared
			// instead.
			this.billingActivity.billingHelper.consumeAsync( purchase, this.billingActivity.consumeFinishedListener );
		} catch ( BillingException e ) 
		{
			this.billingActivity.showError( "Error consuming gas. Another async operation in progress." );
			this.billingActivity.setBusy( false );
			return;
		}
	}
	else if (purchase.getSku().equals( "premium" )) 
	{
		// bought the premium upgrade!
		Log.d( "ActivityBilling", "Purchase is premium upgrade. Congratulating user." );
		this.billingActivity.showMessage( "Thank you for upgrading to premium!" );
		this.billingActivity.premium = true;
		this.billingActivity.updateUi();
		this.billingActivity.setBusy( false );
	} 
	else if (purchase.getSku().equals( "infinite_gas_yearly" ) ) 
	{
		// bought the infinite gas subscription
		Log.d( "ActivityBilling", "Infinite gas subscription purchased." );
		this.billingActivity.showMessage( "Thank you for subscribing to infinite gas!" );
		this.billingActivity.subscribed = true;
		// The token and SKU of the new subscription are kept on the activity alongside the
		// subscribed flag.
		this.billingActivity.subscriptionToken = purchase.getToken();
		this.billingActivity.subscriptionSku = purchase.getSku();
		this.billingActivity.updateUi();
		this.billingActivity.setBusy( false );
	}
}
}
