/*
 * Runs the in-app store end to end under Robolectric: IapActivity is opened, deliver runs the
 * service commands that follow as the system would, and store reports are fed back through the
 * same path. Tests cover the product list and the first-run restore, a purchase and a refund
 * reaching IapLicenseChecker and the row labels, refusal of unverifiable reports, and the error
 * dialog when no billing service can be bound. SignatureVerifier.base64PublicKey is static state
 * shared between tests, so forgetKey clears it after each one.
 */
package com.zaltaza.dips.licensing.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.a.b;
import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.IapLicenseChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicensingPurchaseTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetKey() {
        // Cleared after every test, so a key installed by one test never lets another test's
        // reports verify.
        SignatureVerifier.base64PublicKey = null;
    }

    /** Runs the Market's broadcasts and the BillingService commands the receiver starts, as the system would. */
    private void deliver() {
        // Each pass idles the main looper so pending broadcasts run, then takes the next started
        // service intent and runs it through a fresh BillingService with an increasing start id.
        // It returns as soon as no command is waiting, and the bound of 19 passes keeps a chain of
        // commands from looping forever.
        for (int startId = 1; startId < 20; startId++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent command = shadowOf(app).getNextStartedService();
            if (command == null) return;
            Robolectric.buildService(BillingService.class, command).create().startCommand(0, startId);
        }
    }

    private IapActivity openStore() {
        IapActivity activity = Robolectric.buildActivity(IapActivity.class).setup().get();
        deliver();
        return activity;
    }

    /**
     * Reads a product row's text1 label, which shows either the buy or the purchased string.
     */
    private static String rowState(IapActivity activity, int position) {
        ListView list = activity.getListView();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listsProductsWithOwnedStateAndRestoresTransactionsOnFirstRunOnly() {
        IapActivity activity = openStore();
        // Four products are listed, and none is owned on a first run.
        assertEquals(4, activity.getListAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(activity.getString(R.string.buy), rowState(activity, i));
        }
        // The first open restores transactions, shows this toast and sets iap_initialized in the
        // activity's own preferences.
        assertEquals(activity.getString(R.string.restoring_transactions), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getBoolean("iap_initialized", false));
        ShadowToast.reset();
        // A second open, with the flag already set, must not restore again, so no toast appears.
        openStore();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void purchaseGoesThroughStoreServiceAndNotificationAndRefundTakesItBack() {
        IapActivity activity = openStore();
        // the app ships no Market key: the test installs the store's own key
        SignatureVerifier.base64PublicKey = b.publicKey();
        // Row 1 is the stereonet product; tapping it must leave a PurchaseRequest for that id in
        // BillingService.requestsById.
        shadowOf(activity.getListView()).performItemClick(1);
        boolean requested = false;
        for (BillingRequest request : BillingService.requestsById.values()) {
            requested |= request instanceof PurchaseRequest && "stereonet".equals(((PurchaseRequest) request).productId);
        }
        assertTrue(requested);
        // One checker is kept across both reports; its answers must follow each state change after
        // deliver.
        IapLicenseChecker license = new IapLicenseChecker(app);
        assertFalse(license.isLicensed("stereonet"));

        // The purchase state is passed as the enum's ordinal, and deliver then runs the broadcast
        // and service work that follows.
        b.reportPurchaseState("stereonet", PurchaseState.PURCHASED.ordinal());
        deliver();
        assertTrue(license.isLicensed("stereonet"));
        assertEquals(activity.getString(R.string.purchased), rowState(activity, 1));

        // A refunded state takes the licence back, and the row returns to the buy label.
        b.reportPurchaseState("stereonet", PurchaseState.REFUNDED.ordinal());
        deliver();
        assertFalse(license.isLicensed("stereonet"));
        assertEquals(activity.getString(R.string.buy), rowState(activity, 1));
    }

    @Test
    public void storeReportWithoutAppKeyOrWithForgedSignatureIsRefused() {
        openStore();
        // No key is installed yet, so this reported purchase must not be recorded.
        b.reportPurchaseState("logging_unlimited", PurchaseState.PURCHASED.ordinal());
        deliver();
        assertFalse(new IapLicenseChecker(app).isPurchased("logging_unlimited"));

        SignatureVerifier.base64PublicKey = b.publicKey();
        // A nonce from generateNonce means the forged payload can fail only on its signature, not
        // on an unknown nonce.
        long nonce = SignatureVerifier.generateNonce();
        String forged = "{\"nonce\":" + nonce + ",\"orders\":[{\"productId\":\"all_features\",\"purchaseState\":0,\"purchaseTime\":1}]}";
        // verifyPurchase returns null when the signature does not verify under the installed key.
        assertNull(SignatureVerifier.verifyPurchase(forged, "AAAA"));
    }

    @Test
    public void withoutMarketAppShowsCannotConnect() {
        // Clearing the cached service and making the billing bind action unbindable leaves
        // IapActivity no store to reach, so it shows the cannot-connect dialog.
        BillingService.marketService = null;
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
        Robolectric.buildActivity(IapActivity.class).setup();
        assertEquals(app.getString(R.string.cannot_connect_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    }
}
