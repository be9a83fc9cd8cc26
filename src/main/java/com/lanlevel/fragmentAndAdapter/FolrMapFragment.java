/*
 * Shows LocationLog entries as markers on a Google map and drives camera moves and marker slide
 * animations on it. Markers are tracked in two lists kept in step: the Marker objects and their
 * ids. A marker's position in the id list is the number passed to the delegate when it is clicked,
 * and the number showHideMarkers takes. clearMarkers creates both lists, so it has to run before
 * any method that adds markers. addMarkersWithLocationLogArray repopulates the map, installs a
 * click listener and fits all markers in view once the view has been laid out.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.lanlevel.android.R;
import com.lanlevel.model.LocationLog;
import com.lanlevel.util.UIUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Date;

public class FolrMapFragment extends SupportMapFragment{
    /**
     * Created by addMarkerWithLocationLogInfo whenever the marker list is empty, at that location.
     * Because addHistoryMarkerToMap also stores it in both lists, it takes position 0 and the
     * first numbered marker takes position 1.
     */
    private Marker mPlayerMarker;
    /**
     * Same order as mMarkerMap. clearMarkers empties this list in place.
     */
    private ArrayList<Marker> mMarkerList;
    /**
     * Holds marker ids, not a map. The click listeners search it linearly for the clicked id, and
     * the index found is reported as the marker's position. clearMarkers replaces it with a new
     * list.
     */
    private ArrayList<String> mMarkerMap;
    /**
     * Both click listeners call this without a null check, so it must be set before markers can be
     * clicked.
     */
    public FolrMapDelegate mDelegate;
    final String TAG = FolrMapFragment.class.getSimpleName();
    final String TAG2 = "FolrMapFragment2";
    /**
     * Cleared at the start of addMarkersWithLocationLogArray and set after the first layout pass,
     * so the fit-all zoom runs at most once per call.
     */
    private boolean mMapInitiated = false;


    /**
     * A parent fragment that implements this is notified from onCreateView, right after the map
     * view is created.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

    public interface FolrMapDelegate {
        void mapMarkerClicked(int position);
    }

    public static FolrMapFragment newInstance() {
        FolrMapFragment f = new FolrMapFragment();
        return f;
    }

    /**
     * The delegate goes straight into the field; it is not passed through the arguments bundle.
     */
    public static FolrMapFragment newInstance(FolrMapDelegate delegate) {
        FolrMapFragment f = new FolrMapFragment();
        f.mDelegate = delegate;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass builds the map view. getMap() below depends on it.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The parent is notified before the info window adapter is installed.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof OnMapReadyListener) {
            ((OnMapReadyListener)parentFragment).onMapReady();
        }

        try {

            getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null here keeps the map's default window frame, and the map then
                    // asks getInfoContents for the inner view.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Getting view from the layout file marker_snippet
                    View v;

                    // getActivity() is null while the fragment is detached. The
                    // NullPointerException is caught and null is returned, which makes the map
                    // fall back to its default contents.
                    try {
                        v = getActivity().getLayoutInflater().inflate(R.layout.marker_snippet, null);

                        // Getting reference to the TextView to set the title
                        TextView title = (TextView) v.findViewById(R.id.title);
                        title.setText(marker.getTitle());

                        // Getting reference to the TextView to set the snippet
                        TextView info = (TextView) v.findViewById(R.id.info);
                        info.setText(marker.getSnippet());

                    } catch (NullPointerException e) {
                        v = null;
                    }

                    // Returning the view containing InfoWindow contents
                    return v;

                }
            });
        } catch (NullPointerException e) {
            // When getMap() yields null, the view is returned without the info window adapter.
        }

        return v;

    }

    public void focusOnLocation(LocationLog userLocation) {
        // Zoom level 17 over 1000 ms. userLocation must not be null.
        getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation.getLatLng(), 17), 1000, null);
        getMap().setMyLocationEnabled(true);

    }

    /**
     * mMarkerList must already exist, because it is iterated before the size check. Uses a fixed
     * 50 px padding. newLatLngBounds with only a padding needs the map to have been laid out,
     * which is why addMarkersWithLocationLogArray defers this call to a layout listener.
     */
    public void zoomToShowAllMarker() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : mMarkerList) {
            if (marker != null) {
                builder.include(marker.getPosition());
            }
        }

        if (builder != null && mMarkerList != null && mMarkerList.size() > 0) {
            LatLngBounds bounds = builder.build();
            int padding = 50;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            getMap().animateCamera(cu, 1000, null);
        }
    }

    public Marker addHistoryMarkerToMap(LocationLog userLocation, boolean isHistory, boolean showInfoWindow) {
        Marker theMarker = null;

        // A null location adds nothing and leaves both lists unchanged.
        if (userLocation == null) return null;

        String markersnippet = userLocation.address;

        // duration is in minutes, as the end-time arithmetic in addMarkerWithLocationLogInfo
        // shows.
        String duration = UIUtil.FriendlyAge(userLocation.duration);
        // A stay takes precedence over speed. For example, duration 0 with speed "7.5" gives the
        // address plus the in-transit line, while speed "3" gives the address alone.
        if (userLocation.duration > 0) {
            markersnippet += "\n" + getResources().getString(R.string.time_spent_here) + ": " + duration;
        } else if (UIUtil.isNumeric(userLocation.speed) && Float.valueOf(userLocation.speed) >= 6) {
            markersnippet += "\n" + getResources().getString(R.string.in_transit);
        }

        // The snippet is rebuilt from the address with the same two rules.
        if (isHistory) {
            markersnippet = userLocation.address;
            if (userLocation.duration > 0) {
                markersnippet += "\n" + getResources().getString(R.string.time_spent_here) + ": " + duration;
            } else if (UIUtil.isNumeric(userLocation.speed) && Float.valueOf(userLocation.speed) >= 6) {
                markersnippet += "\n" + getResources().getString(R.string.in_transit);
            }
        }

        String title = UIUtil.FriendlyDate(userLocation.capturedAtParsed());

        theMarker = getMap()
                .addMarker(
                        new MarkerOptions()
                                .position(userLocation.getLatLng())
                                .title(title)
                                .snippet(markersnippet)
                                .icon(BitmapDescriptorFactory
                                        .fromResource(R.drawable.ic_position)));

        // Id and marker are appended together so that their indexes stay aligned.
        mMarkerMap.add(theMarker.getId());
        mMarkerList.add(theMarker);

        if (showInfoWindow) {
            // Jumps to zoom 17 first, then runs a 2000 ms zoom animation and opens the info
            // window.
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation.getLatLng(), 17));
            getMap().setMyLocationEnabled(true);

            getMap().animateCamera(CameraUpdateFactory.zoomTo(17f), 2000, null);
            theMarker.showInfoWindow();

        }

        return theMarker;
    }

    /**
     * The marker gets no title or snippet. It is still appended to both lists, so it counts as a
     * clickable position.
     */
    public Marker addLastLocationMarkerToMap(LocationLog userLocation) {
        Marker marker = null;
        if (userLocation == null) return marker;

        marker = getMap()
                .addMarker(
                        new MarkerOptions()
                                .position(userLocation.getLatLng())
                                .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.ic_position)));

        mMarkerMap.add(marker.getId());
        mMarkerList.add(marker);
        return marker;
    }

    public void clearMarkers() {
        try {
            if (mMarkerList != null) {
                for (Marker marker : mMarkerList) {
                    // Takes each marker off the map before the list is emptied. An
                    // IllegalArgumentException during removal is swallowed, and the loop stops at
                    // that marker.
                    marker.remove();
                }
                mMarkerList.clear();
            } else {
                mMarkerList = new ArrayList<Marker>();
            }
        } catch (IllegalArgumentException e) {

        }

        // Makes sure a list exists however the block above ended.
        if (mMarkerList == null) {
            mMarkerList = new ArrayList<Marker>();
        }

        mMarkerMap = new ArrayList<String>();
    }

    /**
     * position is an index into mMarkerMap. An out-of-range value throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public void showHideMarkers(boolean show, int position) {
        try {
            if (mMarkerList == null || mMarkerMap == null) return;
            for (Marker marker : mMarkerList) {

                // The marker at position stays visible in every case, and all others follow show.
                // For example, show=false with position 2 leaves only the marker whose id is
                // mMarkerMap.get(2).
                if (mMarkerMap.get(position).equals(marker.getId())) {
                    marker.setVisible(true);
                } else {
                    marker.setVisible(show);
                }

            }
        } catch (IllegalArgumentException e) {

        }
    }

    public void setMapOnClickForLastLocation() {
        getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < mMarkerMap.size(); i++) {
                    Log.d(TAG, "i = " + i + " id = " + marker.getId() + " markgerMap val = " + mMarkerMap.get(i));
                    if (mMarkerMap.get(i).equals(marker.getId())) {
                        mDelegate.mapMarkerClicked(i);
                        break;
                    }

                }
                // Returning true consumes the click, so the map neither centres on the marker nor
                // opens its info window.
                return true;
            }
        });
    }

    public void addMarkersWithLocationLogArray(ArrayList<LocationLog> locations) {
        Log.d(TAG2, "addMarkersWithLocationLogArray - add marker with location array of " + locations.size() + " items");
        mMapInitiated = false;
        // Also resets both lists before the new markers go in.
        clearMarkers();

        int count = locations.size();
        for (int i = 0;  i < count; i++) {
            LocationLog location = locations.get(i);
            // Entries with a null latitude, or either coordinate equal to "0", are skipped.
            // Numbering still uses i + 1, so skipping entry 1 labels the markers 1, 3 and so on.
            // Because of the player marker, label n sits at list position n only when nothing has
            // been skipped.
            if (location.latitude == null || location.latitude.equals("0") || location.longitude.equals("0"))
                continue;
            addMarkerWithLocationLogInfo(location, false, i + 1);

        }


        getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < mMarkerMap.size(); i++) {
                    Log.d(TAG, "i = " + i + " id = " + marker.getId() + " markgerMap val = " + mMarkerMap.get(i));
                    if (mMarkerMap.get(i).equals(marker.getId())) {
                        mDelegate.mapMarkerClicked(i);
                        break;
                    }

                }
                // Returning false keeps the map's default behaviour, which centres the clicked
                // marker and opens its info window.
                return false;
            }
        });

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : mMarkerList) {
            if (marker != null) {
                builder.include(marker.getPosition());
            }
        }

        try {
            // The zoom waits for a layout pass because bounds-based camera updates need the map's
            // size.
            if (getView().getViewTreeObserver().isAlive()) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // The listener removes itself after its first layout. The flag, reset at
                            // the start of this method, limits zooming to the first pass after each call.
                            if (!mMapInitiated) {

                                if (builder != null && mMarkerList != null && mMarkerList.size() > 0) {
                                    zoomToShowAllMarker();
                                }

                                mMapInitiated = true;
                            }
                            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * mMarkerList must exist, which clearMarkers ensures. index is used only for the title and the
     * icon label.
     */
    public void addMarkerWithLocationLogInfo(LocationLog userLocation, boolean action, int index) {

        // The first marker after a clear also creates the player marker at this same spot, then
        // the numbered marker is added on top of it.
        if (mMarkerList.size() == 0) {
            if (mPlayerMarker != null) {
                mPlayerMarker.remove();
            }
            mPlayerMarker = addHistoryMarkerToMap(userLocation, true, false);

        }

        Marker theMarker;

        theMarker = getMap()
                .addMarker(
                        new MarkerOptions()
                                .position(userLocation.getLatLng())
                                .title("(" + index + ") " + UIUtil.FriendlyFromToDate(userLocation.capturedAtParsed(), new Date(userLocation.capturedAtParsed().getTime() + userLocation.duration * 60 * 1000)))
                                .icon(BitmapDescriptorFactory
                                                .fromBitmap(writeTextOnDrawable(R.drawable.purple_circle, index + ""))
                                ));


        String duration = UIUtil.FriendlyAge(userLocation.duration);

        // The five spaces are attached to the in-transit branch, so they are appended only when
        // duration is 0 or less. accuracy must be non-null, because its length is read first. The
        // accuracy line is added only when the value is non-empty and numeric.
        theMarker.setSnippet(userLocation.address
                  + (userLocation.duration > 0 ? "\n" + getResources().getString(R.string.time_spent_here) + ": " + duration : (UIUtil.isNumeric(userLocation.speed) && Float.valueOf(userLocation.speed) >= 6 ? "\n" + getResources().getString(R.string.in_transit) : "") + "     ")
                  + (userLocation.accuracy.length() > 0 && UIUtil.isNumeric(userLocation.accuracy) ? "\n" + UIUtil.friendlyAccuracy(Float.valueOf(userLocation.accuracy)) : ""));


        mMarkerMap.add(theMarker.getId());
        mMarkerList.add(theMarker);

        // Slides the player marker to the new marker. This relies on mPlayerMarker having been set
        // by an earlier call.
        if (action) {
            animateMarkerWithZoom(mPlayerMarker, theMarker);
        }

    }

    private Bitmap writeTextOnDrawable(int drawableId, String text) {

        // Decoded resource bitmaps are immutable, and a Canvas can only draw on a mutable bitmap,
        // so a mutable ARGB_8888 copy is made.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
                .copy(Bitmap.Config.ARGB_8888, true);

        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(convertToPixels(getActivity(), 9));

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        Canvas canvas = new Canvas(bm);

        //try use smaller size if width of the text goes over the width of bitmap
        if (textRect.width() >= (canvas.getWidth() - 4)) {
            paint.setTextSize(convertToPixels(getActivity(), 7)); //set text size to smaller size
        }

        int xPos = (canvas.getWidth() / 2);

        //this is to center vertically to avoid it being too high
        int yPos = (int) (canvas.getHeight() / 2 - 2 - ((paint.descent() + paint.ascent()) / 2));
        canvas.drawText(text, xPos, yPos, paint);

        return bm;
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, density 1.5 and 9
     * dp give 13.5 + 0.5, which is 14; density 2.0 gives 18.5, truncated to 18.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);
    }

    public void animateMarkerWithZoom(Marker startMarker, final Marker targetMarker) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startMarker.getPosition());
        builder.include(targetMarker.getPosition());

        LatLngBounds bounds = builder.build();

        final int paddingPercent = 20;
        // 20 % of the shorter side. For example, a 1080×1920 view gives 216 px of padding.
        int padding = (int) (Math.min(getView().getWidth(), getView().getHeight()) * (paddingPercent / 100.0)); // offset from edges of the map 20% of the view
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // The map cancels a running camera animation when a new one starts, so this move is
        // replaced by the timed one below.
        getMap().animateCamera(cu);
        final Marker currentMarker = startMarker;

        // Both finish and cancel start the marker slide, so the slide runs even if the camera move
        // is interrupted.
        getMap().animateCamera(cu, 500, new GoogleMap.CancelableCallback() {

            @Override
            public void onFinish() {
                animateMarkerOnly(currentMarker, targetMarker);

            }

            @Override
            public void onCancel() {
                animateMarkerOnly(currentMarker, targetMarker);

            }
        });
    }

    /**
     * Uses Handler(), so it must be called on a thread with a Looper, such as the main thread.
     */
    public void animateMarkerOnly(final Marker marker, final Marker targetMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = getMap().getProjection();
        // The start point goes through screen coordinates and back, which snaps it to the pixel
        // under the marker.
        final Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final LatLng toPosition = targetMarker.getPosition();
        final Interpolator interpolator = new LinearInterpolator();

        marker.hideInfoWindow();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // The slide lasts 1200 ms. For example, at elapsed 600 t is 0.5 and the marker
                    // is halfway. t is not capped at 1.
                    float t = interpolator.getInterpolation((float) elapsed
                            / 1200);
                    double lng = t * (toPosition.longitude) + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * toPosition.latitude + (1 - t)
                            * startLatLng.latitude;
                    marker.setPosition(new LatLng(lat, lng));
                    // Frames continue every 10 ms only while both latitude and longitude are still
                    // more than 1e-8 from the target. A move along a single axis therefore ends on
                    // its first frame.
                    if (t < 1.0 && Math.abs(lng - toPosition.longitude) > 0.00000001 && Math.abs(lat - toPosition.latitude) > 0.00000001) {
                        handler.postDelayed(this, 10);
                    } else {
                        // Snaps to the exact target and takes on the target's title and snippet,
                        // so the moved marker shows the target's info window.
                        marker.setPosition(toPosition);
                        marker.setTitle(targetMarker.getTitle());
                        marker.setSnippet(targetMarker.getSnippet());
                        marker.showInfoWindow();
                        float zoom = 16f;
                        // Keeps the current zoom if it is 16 or more, otherwise uses 16. For
                        // example, 14 becomes 16, while 18 stays 18.
                        if (getMap().getCameraPosition().zoom >= 16f) {
                            zoom = getMap().getCameraPosition().zoom;
                        }

                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
                        getMap().animateCamera(cu, 500, null);

                    }
                } catch (NullPointerException e) {

                }
            }
        });
    }

    public void hideAllInfoWindows() {
        try {
            if (mMarkerList != null && mMarkerList.size() > 0) {
                for (Marker marker : mMarkerList) {
                    // Any exception stops the loop and is swallowed.
                    marker.hideInfoWindow();
                }
            }
        } catch (Exception e) {

        }
    }

    public void animateMarker(Marker startMarker, Marker targetMarker, boolean test) {
        Log.d(TAG2, "animateMarker");
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = getMap().getProjection();
        final Point startPoint = proj.toScreenLocation(startMarker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final Marker marker = startMarker;
        final LatLng toPosition = targetMarker.getPosition();
        final Interpolator interpolator = new LinearInterpolator();
        marker.hideInfoWindow();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The slide lasts 1000 ms, which is faster than in animateMarkerOnly, and it stops
                // only when t reaches 1.
                float t = interpolator.getInterpolation((float) elapsed
                        / 1000);
                double lng = t * (toPosition.longitude) + (1 - t)
                        * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                // The camera follows the marker at zoom 17 on every frame. Unless the zoom changes
                // elsewhere, the check below then reads 17 and keeps it.
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));

                if (t < 1.0) {
                    handler.postDelayed(this, 10);
                } else {
                    float zoom = 16f;
                    if (getMap().getCameraPosition().zoom >= 16f) {
                        zoom = getMap().getCameraPosition().zoom;
                    }
                    marker.setPosition(toPosition);
                    marker.setTitle(targetMarker.getTitle());
                    marker.setSnippet(targetMarker.getSnippet());
                    marker.showInfoWindow();

                    getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));


                }
            }
        });
    }

}
