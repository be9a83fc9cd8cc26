// Stand-in for Google Maps' Projection (Google Play services, not served): a linear mapping
// between degrees and view pixels around the camera target (256 px per 360 degrees at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition mCamera;
    private final double mPixelsPerDegree;
    private final int mCentreX;
    private final int mCentreY;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        // Latitude is scaled like longitude, unlike the Mercator projection of the Maps class;
        // zoom 10 gives about 728 px per degree.
        mPixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        mCentreX = width / 2;
        mCentreY = height / 2;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(mCentreX + (location.longitude - mCamera.target.longitude) * mPixelsPerDegree),
                (int) Math.round(mCentreY + (mCamera.target.latitude - location.latitude) * mPixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mCamera.target.latitude - (point.y - mCentreY) / mPixelsPerDegree,
                mCamera.target.longitude + (point.x - mCentreX) / mPixelsPerDegree);
    }
}
