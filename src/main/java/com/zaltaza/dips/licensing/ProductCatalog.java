/*
 * Holds the fixed product list that is shared by the licence checker, upgrade dialogs and purchase
 * list, and looks entries up by SKU.
 */
package com.zaltaza.dips.licensing;

import com.zaltaza.dips.BuildFlags;
import com.zaltaza.dips.R;

public final class ProductCatalog {

    /**
     * This order is the order shown in the purchase list and the order of purchased titles in the
     * about text. Each productId must match the SKU strings used in IapLicenseChecker.
     */
    public static final ProductEntry[] PRODUCTS = {
            new ProductEntry(
                    "logging_unlimited",
                    R.string.iap_logging_unlimited,
                    R.drawable.ic_gpick,
                    R.string.iap_logging_unlimited_description,
                    ProductType.IN_APP),
            new ProductEntry(
                    "stereonet",
                    R.string.iap_stereonet_plotter,
                    R.drawable.ic_stereonet,
                    R.string.iap_stereonet_plotter_description,
                    ProductType.IN_APP),
            new ProductEntry(
                    "mapping_unlimited",
                    R.string.iap_mapping,
                    R.drawable.map_satellite,
                    R.string.iap_mapping_description,
                    ProductType.IN_APP),
            new ProductEntry(
                    "all_features",
                    R.string.iap_all_features,
                    Platform.getUnlockerIcon(),
                    R.string.iap_all_features_description,
                    ProductType.IN_APP),
    };

    /**
     * Linear search by exact, case-sensitive id that returns null when no entry matches.
     */
    public static ProductEntry findProduct(String sku) {
        for (ProductEntry product : PRODUCTS) {
            if (product.productId.equals(sku)) {
                return product;
            }
        }
        return null;
    }

    public static boolean isFullVersion() {
        // True on the qnx platform or in debug builds, whatever has been purchased.
        return Platform.isBlackBerry() || BuildFlags.isDebugBuild;
    }

}
