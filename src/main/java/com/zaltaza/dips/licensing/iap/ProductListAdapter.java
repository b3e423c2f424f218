/*
 * Binds each catalogue product to a product row, reusing a recycled row when one is given. Each
 * bind also reads the licence store and labels the product as bought or buyable.
 */
package com.zaltaza.dips.licensing.iap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaza.dips.R;
import com.zaltaza.dips.licensing.IapLicenseChecker;
import com.zaltaza.dips.licensing.ProductEntry;

/**
 * Rows of IapActivity: icon, title, description and whether the product is owned.
 */
final class ProductListAdapter extends ArrayAdapter<ProductEntry> {

    ProductListAdapter(IapActivity activity, ProductEntry[] products) {
        super(activity, R.layout.iap_product_row, products);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has this layout, so only a missing row is inflated; false leaves
        // attaching it to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.iap_product_row, parent, false);
        ProductEntry product = getItem(position);
        // Ownership is read afresh on every bind, so calling notifyDataSetChanged after a purchase
        // is enough to relabel the row.
        boolean owned = new IapLicenseChecker(getContext()).isPurchased(product.productId);
        ((ImageView) row.findViewById(android.R.id.icon)).setImageResource(product.iconResId);
        ((TextView) row.findViewById(android.R.id.title)).setText(product.titleResId);
        ((TextView) row.findViewById(android.R.id.summary)).setText(product.descResId);
        ((TextView) row.findViewById(android.R.id.text1)).setText(owned ? R.string.purchased : R.string.buy);
        return row;
    }
}
