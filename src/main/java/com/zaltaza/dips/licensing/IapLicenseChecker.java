/*
 * Answers licensing questions from per-product purchase records, which are read and written
 * through a helper built in the constructor over the "iap_prefs" preferences, a derived salt and a
 * device id string. recordPurchase writes a record for an order id. isPurchased reads a record
 * back and accepts it only when it equals the key followed by PurchaseState.PURCHASED. isLicensed,
 * isPurchasable, isUnlicensed, getAboutText and getEdition are all built on isPurchased over
 * ProductCatalog.PRODUCTS. createUpgradeDialog offers IapActivity through IapUpgradeListener.
 */
package com.zaltaza.dips.licensing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.iap.IapActivity;
import com.zaltaza.dips.licensing.iap.PurchaseState;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Checks an in-app-billing licensing provider
 * for successful license purchase.
 */
public final class IapLicenseChecker implements LicenseProvider {


    public static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0,
    };

    /**
     * Package-visible so that IapUpgradeListener can start the upgrade activity from this context.
     */
    Context context;
    /**
     * Set once in the constructor, and every purchase read and write in this class goes through
     * it.
     */
    private com.android.vending.licensing.d licenseChecker;

    public IapLicenseChecker(Context context) {
        this.context = context;
        // Each character is paired by index with one of the twenty numbers collected below, so
        // this string needs at least twenty characters or the salt loop runs past its end.
        char kor[] = "M5KvT6Et7NeQhlSKIjko".toCharArray();

        // sieve of Eratosthenes below 100
        boolean[] nums = new boolean[100];
        Arrays.fill(nums, true);
        // Crossing out starts at i*i, and i only needs to run below sqrt(100) because every
        // composite under 100 has a factor below 10. Entries 0 and 1 stay true, but the descending
        // scan stops after twenty hits, well before it reaches them.
        for (int i = 2; i < Math.sqrt(100); i++) {
            if (nums[i] != false) {
                for (int j = i * i; j < 100; j += i) {
                    nums[j] = false;
                }
            }
        }
        // the 20 largest of them, in descending order
        int[] myArray = new int[20];
        int myIndex = 0;
        for (int i = 99; i > 0; i--) {
            if (nums[i]) {
                myArray[myIndex] = i;
                myIndex++;
            }
            // Stops as soon as twenty numbers are collected, so myArray is never indexed past its
            // end.
            if (myIndex == 20) {
                break;
            }
        }

        // salt bytes are the characters offset by those numbers, truncated to a byte
        byte[] salt = new byte[20];
        for (int i = 0; i < myArray.length; i++) {
            // The char plus int sum is an int, and the cast keeps only its low eight bits, so a
            // sum such as 100 + 97 = 197 wraps to the byte -59.
            salt[i] = (byte) (kor[i] + myArray[i]);
        }

        SharedPreferences prefs = context.getSharedPreferences("iap_prefs",
                Context.MODE_PRIVATE);

        // Joins ANDROID_ID, board, brand and the os.name property as plain text, so a change in
        // any of them gives the helper a different device id string.
        String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String deviceId = androidId + Build.BOARD + Build.BRAND + System.getProperty("os.name");
        licenseChecker = new com.android.vending.licensing.d(
                prefs,
                new com.android.vending.licensing.a_2(
                        salt, context.getPackageName(), deviceId));
    }

    @Override
    public final Intent getUpgradeIntent() {
        return new Intent(context, IapActivity.class);
    }

    public final void recordPurchase(PurchaseState state, String orderId) {
        // A null or empty order id records nothing.
        if (orderId != null && orderId.length() > 0) {
            // stored value is the key followed by the purchase state
            licenseChecker.a(orderId,
                    orderId + state);
            licenseChecker.a();
        }

    }
    @Override
    public final boolean isLicensed(String productId) {

        boolean b = false;

        // An all_features purchase licenses every product id, including unknown ones. Otherwise
        // each feature maps to one SKU, with kmlWriter sharing logging_unlimited, and an unlisted
        // id stays false.
        if (isPurchased("all_features"))
            b = true;
        else if ("loggingUnlimited".equals(productId))
            b = isPurchased("logging_unlimited");
        else if ("kmlWriter".equals(productId))
            b = isPurchased("logging_unlimited");
        else if ("stereonet".equals(productId))
            b = isPurchased("stereonet");
        else if ("mappingUnlimited".equals(productId))
            b = isPurchased("mapping_unlimited");
        else if ("copyDelete".equals(productId) || "printLogs".equals(productId)) {
            // copyDelete and printLogs are unlocked by any one of the three single-feature SKUs;
            // all_features was already handled by the first branch.
            b = isPurchased("logging_unlimited") || isPurchased("stereonet") || isPurchased("mapping_unlimited");
        }
        return b;
    }

    @Override
    public final AlertDialog.Builder createUpgradeDialog(String productId) {
        String feature = "";
        if ("loggingUnlimited".equals(productId)) {
            // Every SKU named on these branches is in ProductCatalog.PRODUCTS, so findProduct
            // returns an entry rather than null here.
            feature = context.getString(ProductCatalog.findProduct("logging_unlimited").titleResId);
        } else if ("kmlWriter".equals(productId)) {
            feature = context.getString(ProductCatalog.findProduct("logging_unlimited").titleResId);
        } else if ("stereonet".equals(productId)) {
            feature = context.getString(ProductCatalog.findProduct("stereonet").titleResId);
        } else if ("mappingUnlimited".equals(productId)) {
            feature = context.getString(ProductCatalog.findProduct("mapping_unlimited").titleResId);
        } else if ("copyDelete".equals(productId) || "printLogs".equals(productId)) {
            // These two ids get literal English text instead of a localized product title.
            feature = "any item";
        } else {
            feature = "Unknown";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.in_app_purchasing_title);
        // The feature name fills the placeholder of the message resource, and the result is parsed
        // as HTML.
        builder.setMessage(Html.fromHtml(context.getString(R.string.iap_feature_dialog_msg, feature)));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.upgrade_button, new IapUpgradeListener(this));
        builder.setIcon(Platform.getUnlockerIcon());
        return builder;
    }


    @Override
    public final boolean isUnlicensed() {
        boolean isUnlicensed = false;
        // Becomes true as soon as one non-test product can still be bought. It stays false only
        // when every product is owned or blocked by the all_features rule in isPurchasable.
        for (ProductEntry product : ProductCatalog.PRODUCTS) {
            if (product.productId.startsWith("android.test"))
                continue;
            if (isPurchasable(product.productId)) {
                isUnlicensed = true;
                break;
            }
        }
        return isUnlicensed;
    }

    /**
     * Checks if the specified product was purchased.
     *
     * @param packageName the product to check for
     * @return true if the product was previously purchased.
     */
    public final boolean isPurchased(String packageName) {
        PurchaseState defaultState = PurchaseState.PURCHASED;
        // If the call hands back the "false" text passed as its second argument, that text cannot
        // equal the id plus state, so the method returns false.
        String result = licenseChecker.b(packageName,
                Boolean.FALSE.toString());
        // A match needs the exact key followed by the string form of PURCHASED, which is the same
        // shape that recordPurchase writes as orderId + state.
        return result.equals(packageName + defaultState);
    }

    @Override
    public final String getAboutText() {
        ArrayList<ProductEntry> purchases = new ArrayList<ProductEntry>();
        for (ProductEntry product : ProductCatalog.PRODUCTS) {
            if (isPurchased(product.productId))
                purchases.add(product);
        }
        String aboutMsg = "";
        if (purchases.isEmpty()) {
            aboutMsg = context.getString(R.string.settings_about_free);
        } else {
            String names = "";
            // Each purchased title is followed by a newline, and the joined list fills the
            // placeholder of settings_about_purchased_items.
            for (ProductEntry product : purchases) {
                names += context.getString(product.titleResId) + "\n";
            }
            aboutMsg = context.getString(R.string.settings_about_purchased_items, names);
        }

        return aboutMsg;
    }

    @Override
    public final String getEdition() {
        // Owning any single product makes the edition paid.
        for (ProductEntry product : ProductCatalog.PRODUCTS) {
            if (isPurchased(product.productId))
                return context.getString(R.string.edition_paid);
        }
        return context.getString(R.string.edition_free);
    }

    public final boolean isPurchasable(String productId) {
        boolean isPurchasable = true;
        if (isPurchased(productId))
            isPurchasable = false;
        else if (productId.equals("all_features")) {
            if (isPurchased("logging_unlimited") || isPurchased("stereonet")) {
                isPurchasable = false;
            }
        }
        return isPurchasable;
    }
}
