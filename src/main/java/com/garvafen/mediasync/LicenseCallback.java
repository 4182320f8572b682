package com.garvafen.mediasync;

import com.garvafen.mediasync.util.AppLog;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Answers of the licence check: allowed goes on to the main screen, refused shows dialog 0 and
 * any other answer the retry dialog.
 */
final class LicenseCallback implements LicenseCheckerCallback {
	final LicenseCheck licenseCheck;

	LicenseCallback(LicenseCheck licenseCheck, byte unused) {
		this.licenseCheck = licenseCheck;
	}

	@Override
	public final void allow(int reason) {
		licenseCheck.startMainActivity();
	}

	@Override
	public final void dontAllow(int reason) {
		AppLog.info("LicenseCheck", "dontAllow reason:" + reason);
		licenseCheck.showDialog(0);
	}

	@Override
	public final void applicationError(int errorCode) {
		AppLog.error("LicenseCheck", "applicationError:" + errorCode);
		licenseCheck.showDialog(1);
	}
}
