/*
 * Passes action-bar navigation selections to DipsMapNew.onMenuItemSelected with the owning map and
 * returns its result as the handled flag.
 */
package com.zaltaza.dips;

final class MapMenuListener implements android.support.v7.app.ActionBar.OnNavigationListener {

    final DipsMapNew map;

    MapMenuListener(DipsMapNew map) {
        this.map = map;
    }

    @Override
    public final boolean onNavigationItemSelected(int itemId, long id) {
        return DipsMapNew.onMenuItemSelected(map, itemId);
    }
}
