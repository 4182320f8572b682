/*
 * Ends an asynchronous purchase consumption for the billing activity: it shows a message on
 * success or the error result on failure, and then refreshes the UI and clears the busy state in
 * both cases.
 */
package com.garvafen.mediasync;

import android.util.Log;

import com.garvafen.mediasync.billing.BillingResult;
import com.garvafen.mediasync.billing.ConsumeListener;
import com.garvafen.mediasync.billing.Purchase;

final class ConsumeFinishedListener implements ConsumeListener 
{
final ActivityBilling billingActivity;
ConsumeFinishedListener(ActivityBilling billingActivity) {
	this.billingActivity = billingActivity;
}

@Override
public final void onConsumeFinished( Purchase purchase, BillingResult result ) 
{
	Log.d( "ActivityBilling", "Consumption finished. Purchase: " + purchase + ", result: " + result );

	// With no billing helper it returns before updateUi and setBusy, so the busy state is left
	// unchanged.
	if ( this.billingActivity.billingHelper == null ) return;

	if ( result.isSuccess() ) 
	{
		Log.d( "ActivityBilling", "Consumption successful. Provisioning." );
		this.billingActivity.showMessage( "Consumption successful." );
	}
	else
	{
		this.billingActivity.showError( "Error while consuming: " + result );
	}
	this.billingActivity.updateUi();
	this.billingActivity.setBusy( false );
	Log.d( "ActivityBilling", "End consumption flow." );
}
}
