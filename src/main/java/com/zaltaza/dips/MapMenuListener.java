package com.zaltaza.dips;

final class MapMenuListener implements android.support.v7.app.a_2 {

    final DipsMapNew map;

    MapMenuListener(DipsMapNew map) {
        this.map = map;
    }

    @Override
    public final boolean a(int itemId) {
        // Forwards the item id to DipsMapNew.onMenuItemSelected and returns its result.
        return DipsMapNew.onMenuItemSelected(map, itemId);
    }
}
