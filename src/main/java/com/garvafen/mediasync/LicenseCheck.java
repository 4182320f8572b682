/*
 * Gates entry to ActivityFragmentMain. When the signing check in isMarketSigned returns false, it
 * goes straight to the main screen. Otherwise it starts an asynchronous license check with a
 * ServerManagedPolicy, and the result is delivered to a LicenseCallback given this activity.
 * Dialog id 0 offers buying or exiting, and any other id offers retry or exit.
 */
package com.garvafen.mediasync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import com.garvafen.mediasync.util.AppLog;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseCheck extends Activity {
  private LicenseCheckerCallback licenseCallback;
  private LicenseChecker licenseChecker;
  
  private static final byte[] obfuscationSalt = new byte[] 
		  { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Starts a license check.
   */
  final void checkLicense() {
    // checkAccess returns at once and reports later to licenseCallback, so both fields must be set
    // before this call.
    licenseChecker.checkAccess(licenseCallback);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    if (!isMarketSigned(this)) {
        startMainActivity();
    } else {

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      
    // Construct the LicenseCheckerCallback. The library calls this when done.
    licenseCallback = new LicenseCallback(this, (byte) 0);
    
    // Construct the LicenseChecker with a Policy.
    AESObfuscator policy = new AESObfuscator(
          obfuscationSalt,
          getPackageName(),
          deviceId);
    // LicenseChecker uses this string as the base64 public key for checking server responses.
    licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, policy), 
        "YOUR_BASE64_LICENSE_PUBLIC_KEY");
    // Initiate a license check.
    checkLicense();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case 0:
        return new AlertDialog.Builder(this)
            .setTitle("Application Not Licensed")
	    		.setCancelable(false)
            .setMessage("This application is not licensed. Please purchase it from Android Market")
            .setPositiveButton("Buy App", new LicenseBuyListener(this))
            .setNegativeButton("Exit", new LicenseExitListener(this))
            .create();
      default:
        return new AlertDialog.Builder(this)
            .setTitle("Application license check Failed, Please check network connectivity")
	    		.setCancelable(false)
            .setMessage("This application is not licensed. Please purchase it from Android Market")
            .setPositiveButton("Retry", new LicenseRetryListener(this))
            .setNegativeButton("Exit", new LicenseCloseListener(this))
            .create();
    }
  }

  @Override
  protected void onDestroy() {
    // Still null when the signing check sent the user straight on, because the checker is built
    // only in the other branch.
    if (licenseChecker != null) {
      licenseChecker.onDestroy();
    }
    super.onDestroy();
  }
  
  // callback methods to control the activity main work flow
  final void startMainActivity() {
      // finish removes this screen, so back navigation from the main screen does not return to it.
      Intent intent = new Intent(LicenseCheck.this, ActivityFragmentMain.class);
      startActivity(intent);
      finish();
  }
  
  /**
   * The loop overwrites hashCodeSum on each pass, so only the final signature's hashCode is
   * compared with the fixed constant; an empty array leaves it at 1. Any exception, such as a
   * failed package lookup, is logged and gives false.
   */
  private static boolean isMarketSigned(Context context) {
    boolean isMarketSigned = false;
    try {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        final Signature[] signs = pi.signatures;
        int hashCodeSum = 1;
        for (Signature s : signs) {
            hashCodeSum = s.hashCode();
        }
        isMarketSigned = hashCodeSum == 302540540;
    } catch (Exception e) {
        AppLog.debug("LicenseCheck", "failed isMarket() caused by " + e, e);
    }
    return isMarketSigned;
    }
}
