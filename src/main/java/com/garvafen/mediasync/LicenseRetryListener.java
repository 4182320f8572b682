/*
 * Dialog button handler that calls checkLicense on the licence check activity again, without
 * reading the dialog arguments.
 */
package com.garvafen.mediasync;

import android.content.DialogInterface;

/**
 * Runs the licence check again.
 */
final class LicenseRetryListener implements DialogInterface.OnClickListener {
	final LicenseCheck licenseCheck;

	LicenseRetryListener(LicenseCheck licenseCheck) {
		this.licenseCheck = licenseCheck;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		licenseCheck.checkLicense();
	}
}
