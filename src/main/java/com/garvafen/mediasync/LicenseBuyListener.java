/*
 * Dialog button handler that builds a market: URI from the licence check activity's own package
 * name, opens it with ACTION_VIEW and then finishes that activity.
 */
package com.garvafen.mediasync;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page and closes the licence check.
 */
final class LicenseBuyListener implements DialogInterface.OnClickListener {
	final LicenseCheck licenseCheck;

	LicenseBuyListener(LicenseCheck licenseCheck) {
		this.licenseCheck = licenseCheck;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + licenseCheck.getPackageName()));
		// If no installed app handles the market scheme, this throws ActivityNotFoundException
		// before finish runs.
		licenseCheck.startActivity(marketIntent);
		licenseCheck.finish();
	}
}
