// Stand-in for Google Maps' SupportMapFragment (Google Play services, not served): a plain
// FrameLayout as the map view and the GoogleMap that keeps its state.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(view);
        return view;
    }

    /** The map created in onCreateView, null before. */
    public final GoogleMap getMap() {
        return mMap;
    }
}
