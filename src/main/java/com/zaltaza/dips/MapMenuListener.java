package com.zaltaza.dips;

final class MapMenuListener implements android.support.v7.app.ActionBar.OnNavigationListener {

    final DipsMapNew map;

    MapMenuListener(DipsMapNew map) {
        this.map = map;
    }

    @Override
    public final boolean onNavigationItemSelected(int itemId, long id) {
        // Forwards the item id to DipsMapNew.onMenuItemSelected and returns its result.
        return DipsMapNew.onMenuItemSelected(map, itemId);
    }
}
