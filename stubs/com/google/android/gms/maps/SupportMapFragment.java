// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: a support
// Fragment whose view is the stand-in map model's view (see GoogleMap), with the old getMap().
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    /** The map while the fragment's view exists, else null. */
    public final GoogleMap getMap() {
        return map;
    }
}
