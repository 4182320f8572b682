/*
 * Robolectric tests of the upgrade screen against a billing helper that answers unpaid unless a
 * purchase has first been registered with reportPurchase. open builds the screen, click checks
 * that a button is enabled before pressing it, and text reads a label. Billing results arrive as
 * callbacks posted to the main looper, so each test idles the looper before it checks toasts,
 * labels or fields.
 */
package com.garvafen.mediasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Upgrade screen over the billing stand-in, which answers unpaid. */
public class ActivityBillingTest extends AppTestCase {

    /**
     * The broadcast action the screen listens for; sending it makes the screen query inventory
     * again.
     */
    private static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    private ActivityController<ActivityBilling> controller;
    private ActivityBilling billing;

    /**
     * setup runs the screen through create, start and resume, and idling then lets the helper's
     * setup callbacks finish before any button is pressed.
     */
    private ActivityBilling open() {
        controller = Robolectric.buildActivity(ActivityBilling.class).setup();
        billing = controller.get();
        idle();
        return billing;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserting enabled first makes a press on a disabled button fail the test instead of doing
     * nothing.
     */
    private void click(int button) {
        assertTrue(billing.findViewById(button).isEnabled());
        billing.findViewById(button).performClick();
    }

    private String text(int id) {
        return ((TextView) billing.findViewById(id)).getText().toString();
    }

    @Test
    public void upgradeFromDrawerOpensNotPremium() {
        ActivityFragmentMain main = Robolectric.buildActivity(ActivityFragmentMain.class).setup().get();
        // Drawer entry 6 starts the upgrade screen, which is read back from the next started
        // activity.
        main.selectItem(6);
        Intent intent = shadowOf(main).getNextStartedActivity();
        billing = Robolectric.buildActivity(ActivityBilling.class, intent).setup().get();
        idle();
        assertEquals("Not premium", text(R.id.billing_premium));
        assertEquals("Not subscribed to infinite gas", text(R.id.billing_subscribed));
        assertTrue(billing.findViewById(R.id.billing_buy_premium).isEnabled());
    }

    @Test
    public void buyingPremiumOrGasFailsAndStaysUnpaid() {
        open();
        // Each button is disabled while its purchase runs and enabled again once the failure toast
        // shows.
        for (int button : new int[] {R.id.billing_buy_premium, R.id.billing_buy_gas}) {
            click(button);
            assertFalse(billing.findViewById(button).isEnabled());
            idle();
            assertEquals("Error: Error purchasing: Purchase not bought (response 1)", ShadowToast.getTextOfLatestToast());
            assertTrue(billing.findViewById(button).isEnabled());
        }
        assertFalse(billing.premium);
        assertEquals("Not premium", text(R.id.billing_premium));
    }

    @Test
    public void reportedPremiumPurchaseShowsPremium() {
        open();
        // Registering the purchase first makes the next premium purchase succeed.
        billing.billingHelper.reportPurchase("premium");
        click(R.id.billing_buy_premium);
        idle();
        assertEquals("Thank you for upgrading to premium!", ShadowToast.getTextOfLatestToast());
        assertEquals("Premium", text(R.id.billing_premium));
    }

    @Test
    public void boughtGasIsConsumed() {
        open();
        billing.billingHelper.reportPurchase("gas");
        click(R.id.billing_buy_gas);
        idle();
        assertEquals("Consumption successful.", ShadowToast.getTextOfLatestToast());
        // After consumption the gas button is enabled again, ready for another purchase.
        assertTrue(billing.findViewById(R.id.billing_buy_gas).isEnabled());
        // Consumed: the store holds no gas any more.
        click(R.id.billing_buy_gas);
        idle();
        assertEquals("Error: Error purchasing: Purchase not bought (response 1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesInventoryAgain() {
        open();
        billing.billingHelper.reportPurchase("infinite_gas_yearly");
        // The inventory query this broadcast starts finds the subscription and keeps its token,
        // here "token-" followed by the product id.
        billing.sendBroadcast(new Intent(PURCHASES_UPDATED));
        idle();
        assertEquals("Subscribed to infinite gas", text(R.id.billing_subscribed));
        assertEquals("token-infinite_gas_yearly", billing.subscriptionToken);
        assertEquals("Not premium", text(R.id.billing_premium));
    }

    @Test
    public void broadcastDuringPurchaseReportsOperationInProgress() {
        open();
        // The query started by the broadcast overlaps the purchase started by the click, so the
        // query reports an operation in progress, while the purchase still ends in its usual
        // unpaid error.
        billing.sendBroadcast(new Intent(PURCHASES_UPDATED));
        click(R.id.billing_buy_premium);
        idle();
        assertTrue(ShadowToast.showedToast("Error: Error querying inventory. Another async operation in progress."));
        assertEquals("Error: Error purchasing: Purchase not bought (response 1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingUnregistersReceiverAndDisposesHelper() {
        open();
        click(R.id.billing_buy_premium);
        // The screen is destroyed while a purchase is pending, so no toast may follow, the helper
        // must be nulled and the receiver unregistered.
        controller.pause().stop().destroy();
        idle();
        assertNull(billing.billingHelper);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(PURCHASES_UPDATED)).isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
