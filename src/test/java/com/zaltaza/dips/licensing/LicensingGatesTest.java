/*
 * Checks with Robolectric how paid features are gated for an unlicensed user and unlocked by
 * in-app products. Each test builds a real activity (a bare Activity, DipsBrowser or
 * DipsSettings), drives a licence checker, menu or dialog, and then reads the intent that was
 * started through lastStarted to see where the user was sent. The upgrade paths are expected to
 * open either IapActivity or the market link held in MARKET. The last test records purchases
 * directly and checks which gated features each product unlocks.
 */
package com.zaltaza.dips.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaza.dips.DipsBrowser;
import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.iap.IapActivity;
import com.zaltaza.dips.licensing.iap.PurchaseState;
import com.zaltaza.dips.settings.DipsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LicensingGatesTest {
    /**
     * Feature keys that must be refused in the free tier and granted once everything is bought;
     * the first and last tests loop over all of them, so a new gated feature belongs in this
     * array.
     */
    static final String[] GATED = {"loggingUnlimited", "stereonet", "customFields", "wearableUnlimited",
            "kmlWriter", "printLogs", "copyDelete"};
    static final Uri MARKET = Uri.parse("market://details?id=com.zaltaza.dipsunlock");

    /**
     * Returns only the newest started intent, or null if nothing was started. Because it empties
     * the queue, calling it once before an action discards older starts, so the next call sees
     * only what that action started.
     */
    private static Intent lastStarted(Activity activity) {
        // Runs posted main-looper work first, so a start posted by a click is in the queue before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent intent = null;
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; ) intent = next;
        return intent;
    }

    @Test
    public void inAppPlatformUpgradeDialogNamesProductAndOpensIapActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh checker with no recorded purchase, so every gated feature must report
        // unlicensed.
        IapLicenseChecker license = new IapLicenseChecker(activity);
        for (String feature : GATED) {
            assertFalse(feature, license.isLicensed(feature));
        }
        // The message must name the product that unlocks stereonet, taken from its iap string
        // resource.
        AlertDialog dialog = license.createUpgradeDialog("stereonet").show();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.iap_stereonet_plotter)));
        // The positive button is the upgrade action and must start IapActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(IapActivity.class.getName(), lastStarted(activity).getComponent().getClassName());
    }

    @Test
    public void browserInFreeTierOffersInAppPurchasingMenuThatOpensUpgrade() throws Exception {
        // Set before the browser is built, so its setup sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // Stores the installed versionCode as lastVersion in DipsSettingsFile, so the browser
        // starts with its stored last version equal to the running one.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE).edit().putInt("lastVersion", version).commit();
        DipsBrowser browser = Robolectric.buildActivity(DipsBrowser.class).setup().get();
        Menu menu = new RoboMenu(browser);
        browser.onCreateOptionsMenu(menu);
        // Drains the starts made during setup and menu creation, so the check below sees only the
        // menu item's intent.
        lastStarted(browser);
        browser.onOptionsItemSelected(menu.findItem(R.id.menu_iap_support));
        // In the free tier the IAP support entry leads to the market link, not to IapActivity.
        assertEquals(MARKET, lastStarted(browser).getData());
    }

    @Test
    public void aboutShowsFreeEditionAndOffersUpgrade() {
        DipsSettings settings = Robolectric.buildActivity(DipsSettings.class).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        // Finds the About row by matching its title in the settings_names array, so the test
        // follows the array's order rather than a fixed position.
        int about = Arrays.asList(settings.getResources().getStringArray(R.array.settings_names))
                .indexOf(settings.getString(R.string.settings_about));
        TextView hint = list.getAdapter().getView(about, null, list).findViewById(R.id.settings_text2);
        // The row's second line must end with a space and the free edition label.
        assertTrue(hint.getText().toString().endsWith(" " + settings.getString(R.string.edition_free)));
        shadowOf(list).performItemClick(about);
        // The about dialog is the support-library AlertDialog, so the latest shown dialog is cast
        // to that type.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.about_message);
        assertTrue(message.getText().toString().startsWith(settings.getString(R.string.settings_about_free)));
        lastStarted(settings);
        // Here the negative button is the upgrade action and opens the market link.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(MARKET, lastStarted(settings).getData());
    }

    @Test
    public void inAppProductsUnlockOnlyTheirFeaturesAndNameThemInAbout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IapLicenseChecker license = new IapLicenseChecker(activity);
        // logging_unlimited covers four gated features (loggingUnlimited, kmlWriter, printLogs,
        // copyDelete) and leaves the other three locked.
        license.recordPurchase(PurchaseState.PURCHASED, "logging_unlimited");
        assertTrue(license.isLicensed("loggingUnlimited") && license.isLicensed("kmlWriter")
                && license.isLicensed("printLogs") && license.isLicensed("copyDelete"));
        assertFalse(license.isLicensed("stereonet") || license.isLicensed("customFields")
                || license.isLicensed("wearableUnlimited"));
        // all_features is no longer offered, but mapping still is
        assertFalse(license.isPurchasable("all_features"));
        // isUnlicensed still holds with one product bought, while the edition already reads as
        // paid.
        assertTrue(license.isUnlicensed());
        assertEquals(activity.getString(R.string.edition_paid), license.getEdition());
        // The about text lists each purchased product's name followed by a newline, here exactly
        // one.
        assertEquals(activity.getString(R.string.settings_about_purchased_items,
                activity.getString(R.string.iap_logging_unlimited) + "\n"), license.getAboutText());
        // Once recorded, all_features unlocks every gated feature even though it cannot be bought.
        license.recordPurchase(PurchaseState.PURCHASED, "all_features");
        for (String feature : GATED) {
            assertTrue(feature, license.isLicensed(feature));
        }
    }
}
