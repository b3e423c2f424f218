/*
 * Shows the catalog products as a list and turns a tap into a purchase request through a
 * BillingService instance that is created here and given this activity as its context, rather than
 * started by the system. onCreate registers a PurchaseObserver and sends a billing check, and an
 * immediate failure shows the cannot-connect dialog. The observer is registered again in onStart
 * and unregistered in onStop, and the service connection is released in onDestroy. Failures show
 * help dialogs whose learn-more button opens a help URL adjusted to the device locale.
 */
package com.zaltaza.dips.licensing.iap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltaza.dips.R;
import com.zaltaza.dips.FileUtility;
import com.zaltaza.dips.licensing.IapLicenseChecker;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.licensing.ProductCatalog;
import com.zaltaza.dips.licensing.ProductEntry;
import com.zaltaza.dips.licensing.ProductType;

import java.util.Locale;

/**
 * Lists the in-app products and starts purchases through {@link BillingService}.
 */
public class IapActivity extends ListActivity {

    /**
     * Stays null, and every purchase request is sent with this value.
     */
    private String developerPayload = null;
    /**
     * Package-visible so that static helpers such as restoreTransactionsIfNeeded can queue
     * requests on it.
     */
    BillingService billingService;
    private PurchaseObserver purchaseObserver;
    private Handler handler;

    /**
     * Restores the transactions unless this has been initialized before.
     */
    static void restoreTransactionsIfNeeded(IapActivity activity) {
        // Runs only while the iap_initialized flag in this activity's own preferences is false.
        // The toast is shown whether or not the request could be queued.
        if (!activity.getPreferences(MODE_PRIVATE).getBoolean("iap_initialized", false)) {
            new RestoreTransactionsRequest(activity.billingService).enqueue();
            Toast.makeText(activity, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }

    static void showDebugToast(IapActivity activity, String title, String message) {
        if (DebugFlags.debug) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(Html.fromHtml("<b>" + title + "</b>: "));
            builder.append(message);
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        purchaseObserver = new PurchaseObserver(this, handler);
        billingService = new BillingService();
        // Gives the hand-made service a base context; bindService and getPackageName on the
        // service depend on it, so this must happen before any request is queued.
        billingService.attachToContext(this);
        PurchaseNotifier.register(purchaseObserver);
        // Per BillingRequest.enqueue, false means the service was not connected and binding also
        // failed.
        if (!new CheckBillingRequest(billingService).enqueue()) {
            showDialog(DIALOG_CANNOT_CONNECT_ID);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PurchaseNotifier.register(purchaseObserver);
        // The adapter is built once and kept across stop and start cycles.
        if (getListAdapter() == null) {
            setListAdapter(new ProductListAdapter(this, ProductCatalog.PRODUCTS));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so purchase updates reach the observer only
        // between start and stop.
        PurchaseNotifier.unregister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The service object is its own ServiceConnection, so it is passed to unbind itself.
            billingService.unbindService(billingService);
        } catch (IllegalArgumentException e) {
            // the service was not bound
        }
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ProductEntry product = (ProductEntry) l.getItemAtPosition(position);
        // A fresh checker per tap reads the latest stored purchases.
        IapLicenseChecker licenseChecker = new IapLicenseChecker(this);

        // A tap on an owned or NOT_FOR_SALE item is ignored and shows no message.
        if (licenseChecker.isPurchased(product.productId) ||
                product.type == ProductType.NOT_FOR_SALE) {
            return;
        }
        // Sent with item type "inapp". If the request can neither run nor be queued, the
        // billing-not-supported dialog appears.
        if (!new PurchaseRequest(billingService, product.productId,
                "inapp", developerPayload).enqueue()) {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_iap_support:
                startActivity(Intent.createChooser(FileUtility.createFeedbackIntent(this, getString(R.string.iap_contact_msg_subject)), getString(R.string.fsend_message)));
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.iap_options, menu);
        return true;
    }

    private Dialog createHelpDialog(int error_message, int unable_to_connect) {
        // Picks one of three URLs: a "PlayBook" Build.DEVICE on the qnx platform, any other qnx
        // device, or every other device.
        String helpUrl = getString(Platform.isBlackBerry() ? (Platform.isBlackBerry() && Build.DEVICE.contains("PlayBook")) ? R.string.iap_help_url_blackberry_playbook : R.string.iap_help_url_blackberry_10 : R.string.iap_help_url);
        // Placeholders are filled in lower case; for example, a German-language locale for Austria
        // turns %lang% into de and %region% into at.
        if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
            Locale locale = Locale.getDefault();
            helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%", locale.getCountry().toLowerCase());
        }
        if (DebugFlags.debug) {
            Log.i("IapActivity", helpUrl);
        }
        final Uri helpUri = Uri.parse(helpUrl);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose OK or Learn more. Only Learn more acts, through
        // HelpLinkListener with the built URI.
        builder.setTitle(error_message)
                .setIcon(android.R.drawable.stat_sys_warning).setMessage(unable_to_connect).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new HelpLinkListener(this, helpUri));
        return builder.create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // A dialog id that is not listed returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                boolean showLearnMore = Platform.isBlackBerry();
                int message = showLearnMore ? R.string.billing_not_supported_message_bb : R.string.billing_not_supported_message;
                dialog = createHelpDialog(R.string.billing_not_supported_title, message);
                break;
            case DIALOG_PROGRESS_DIALOG:
                // Indeterminate and not cancelable.
                dialog = ProgressDialog.show(this, null, "Checking purhase history", true, false);
                break;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These ids are the values passed to showDialog and matched in onCreateDialog, so each must be
     * distinct.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    /**
     * Package-visible, unlike the other two ids, so other classes in this package can refer to it.
     */
    static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_PROGRESS_DIALOG = 3;


}
