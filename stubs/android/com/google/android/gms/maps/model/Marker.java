// Stand-in for Google Maps' Marker (Google Play services, not served): a marker's state on the
// GoogleMap stand-in that created it.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final String mId;
    private final Collection<Marker> mMapMarkers;
    private LatLng mPosition;
    private String mTitle;
    private String mSnippet;
    private final BitmapDescriptor mIcon;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's marker list that remove() leaves. */
    public Marker(String id, MarkerOptions options, Collection<Marker> mapMarkers) {
        mId = id;
        mMapMarkers = mapMarkers;
        mPosition = options.position;
        mTitle = options.title;
        mSnippet = options.snippet;
        mIcon = options.icon;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    /**
     * The Maps Marker has no icon getter, only setIcon; this one returns the icon from
     * MarkerOptions.
     */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /** One info window at a time, as on the map: the others close. */
    public void showInfoWindow() {
        for (Marker other : mMapMarkers) {
            other.mInfoWindowShown = false;
        }
        mInfoWindowShown = true;
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void remove() {
        mInfoWindowShown = false;
        mMapMarkers.remove(this);
    }
}
