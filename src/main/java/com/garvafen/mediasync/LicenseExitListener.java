/*
 * Finishes the licence check activity when its dialog button is pressed; the dialog and button
 * index are not read.
 */
package com.garvafen.mediasync;

import android.content.DialogInterface;

/**
 * Closes the licence check.
 */
final class LicenseExitListener implements DialogInterface.OnClickListener {
	final LicenseCheck licenseCheck;

	LicenseExitListener(LicenseCheck licenseCheck) {
		this.licenseCheck = licenseCheck;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		licenseCheck.finish();
	}
}
