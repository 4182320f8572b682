/*
 * Robolectric tests of LicenseCheck's dialogs. startSigned gives the package a chosen signature,
 * builds the activity and idles the main looper so the check runs and its dialog shows, and
 * shownDialog asserts the latest dialog's title and that it is showing. Each test then presses a
 * button of the not-licensed dialog or opens the error dialog, and checks whether the activity
 * finishes or starts another.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A build whose signature passes LicenseCheck's test meets the licence stand-in, which refuses. */
public class LicenseCheckTest extends AppTestCase {

    private LicenseCheck startSigned() {
        // The test's own arrangement: a signature whose hash code is the market signature's.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.garvafen.mediasync").signatures =
                new Signature[] {new Signature(new byte[] {-2, 12, -10, 14, 6, 4, 1})};
        LicenseCheck check = Robolectric.buildActivity(LicenseCheck.class).setup().get();
        // Idling runs the posted work so the result dialog is showing before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return check;
    }

    private static AlertDialog shownDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void signedStartShowsNotLicensedDialogWhoseExitCloses() {
        LicenseCheck check = startSigned();
        AlertDialog dialog = shownDialog("Application Not Licensed");
        // The check alone starts no activity.
        assertNull(shadowOf(check).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Exit finishes the activity without starting another.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void buyOpensStorePageAndCloses() {
        LicenseCheck check = startSigned();
        shownDialog("Application Not Licensed").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(check).getNextStartedActivity();
        // Buy opens the store page for this package and then finishes.
        assertEquals("market://details?id=com.garvafen.mediasync", store.getDataString());
        assertTrue(check.isFinishing());
    }

    @Test
    public void retryAsksAgain() {
        LicenseCheck check = startSigned();
        shownDialog("Application Not Licensed").dismiss();
        // The dialog the check shows when the licence client reports an error.
        check.showDialog(1);
        shownDialog("Application license check Failed, Please check network connectivity")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error dialog's positive button runs the check again; after idling, the not-licensed
        // dialog is back and the activity stays open.
        shadowOf(Looper.getMainLooper()).idle();
        shownDialog("Application Not Licensed");
        assertFalse(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());
    }
}
