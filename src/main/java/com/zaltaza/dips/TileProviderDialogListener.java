/*
 * Handles the choice of a tile provider type in a dialog. The clicked index picks a class from
 * classes, and TileProviderRegistry creates a provider of that class. If creation returns
 * non-null, ConfigureTileProviderActivity is started for result with request code 100 and extras
 * carrying the new provider's id, its class name and an is-new flag. A null provider ends the
 * click without any feedback.
 */
package com.zaltaza.dips;

import android.content.DialogInterface;
import android.content.Intent;

import com.zaltaza.dips.map.ConfigureTileProviderActivity;
import com.zaltaza.dips.map.TileProviderRegistry;
import com.zaltaza.dips.map.TileProviderWrapper;

import java.util.List;

final class TileProviderDialogListener implements DialogInterface.OnClickListener {
    final DipsMapNew map;
    final List classes;

    TileProviderDialogListener(DipsMapNew map, List classes) {
        this.map = map;
        this.classes = classes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(map, ConfigureTileProviderActivity.class);
        Class selectedClass = (Class) classes.get(which);
        TileProviderWrapper tpw = new TileProviderRegistry(map).createProvider(selectedClass);
        if (tpw != null) {
            intent.putExtra("ConfigureTileProviderActivity.TileProviderId", tpw.getId());
            intent.putExtra("ConfigureTileProviderActivity.TileProviderClassName", selectedClass.getName());
            intent.putExtra("ConfigureTileProviderActivity.IsNew", true);
            map.startActivityForResult(intent, 100);
        }
    }
}
