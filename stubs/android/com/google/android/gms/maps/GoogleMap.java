// Stand-in for Google Maps' GoogleMap (Google Play services, not served): keeps markers, camera,
// info-window adapter and marker-click listener; draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mNextId = 0;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2f);
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnMarkerClickListener mMarkerClickListener;
    private boolean mMyLocationEnabled;

    GoogleMap(View view) {
        mView = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextId++, options, mMarkers);
        // There is no position check here; the Maps class throws IllegalArgumentException for
        // options without a position.
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** Applies the update at once (nothing is drawn to animate) and reports it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here; the Maps class throws SecurityException when location permission is
        // missing.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return mInfoWindowAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /** The markers on the map (not removed), in add order. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Acts as the user tapping a marker: the listener is asked first; unless it returns true the
     * map centres on the marker and shows its info window.
     */
    public void tapMarker(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(new CameraUpdate(marker.getPosition(), null));
        marker.showInfoWindow();
    }
}
