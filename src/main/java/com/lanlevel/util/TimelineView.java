/*
 * Draws a horizontal timeline of location logs: each log becomes a circle placed by its age
 * between the oldest and newest log, with a bar for its duration, and large gaps between
 * consecutive logs get thinner bars. setHistoryLocationArray stores the list and invalidates the
 * view; each draw then recomputes _minAge, _maxAge and _referenceDate. indexFromScale and
 * scaleFromIndex use those fields to map between a 0 to 1 position and a list index, so they give
 * meaningful results only after a draw of the current list.
 */
package com.lanlevel.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lanlevel.android.R;
import com.lanlevel.model.LocationLog;

import java.util.ArrayList;
import java.util.Date;

/**
 *
 * Class to encapsulate the custom Timeline view that draws the location history markers
 */
public class TimelineView extends View {

    private ArrayList<LocationLog> _locations;
    /**
     * Oldest and newest log ages in minutes as of _referenceDate, refreshed on every draw.
     */
    private int _maxAge;
    private int _minAge;
    private Date _referenceDate;
    private String TAG = TimelineView.class.getSimpleName();

    /**
     * Defaults to 10 when the attribute is absent, and stays 0 when the view is built with the
     * one-argument constructor.
     */
    private int dotRadius;

    public TimelineView(Context context) {
        super(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimelineView, 0, 0);
        try {
            dotRadius = a.getInt(R.styleable.TimelineView_circleRadius, 10);
        } finally {
            // TypedArray instances must be recycled once their values have been read.
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nominally draw the parent - however for this view we aren't using any backing graphics from the parent
        // just clear the area
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);
        populateMarkerOnCanvas(canvas);
    }

    /**
     * The list is stored by reference, so later changes to it show up on the next draw.
     */
    public void setHistoryLocationArray(ArrayList<LocationLog> locationArray) {
        _locations = locationArray;
        invalidate();
    }

    /**
     * Draws the visuals to be created onto the view
     *
     * @param canvas Canvas to paint
     */
    private void populateMarkerOnCanvas(Canvas canvas) {
        // These are reset on each draw; with an empty list _minAge stays Integer.MAX_VALUE and
        // _maxAge stays 0, which is what the index and scale methods then see.
        _minAge = Integer.MAX_VALUE;
        _maxAge = 0;
        _referenceDate = new Date();

        if (_locations != null) {
            // For each location work out the age of the log
            for (int i = 0; i < _locations.size(); i++) {
                LocationLog thisLog = _locations.get(i);

                if (_minAge > thisLog.minutesSinceLogCaptured(_referenceDate)) {
                    _minAge = thisLog.minutesSinceLogCaptured(_referenceDate);
                }

                if (_maxAge < thisLog.minutesSinceLogCaptured(_referenceDate)) {
                    _maxAge = thisLog.minutesSinceLogCaptured(_referenceDate);
                }
            }

            // Zero when there is a single log or all logs share the same age, which selects the
            // else branch below.
            int minutesBetween = _maxAge - _minAge;
            float timelineWidth = this.getWidth()-this.getPaddingLeft()-this.getPaddingRight();
            Log.d(TAG, "max is " + _maxAge + " min is " + _minAge + "width is " + timelineWidth + " left is " + this.getPaddingLeft());

            for (int i = 0; i < _locations.size(); i++) {
                LocationLog thisLog = _locations.get(i);

                int age = thisLog.minutesSinceLogCaptured(_referenceDate);
                float minLeft = 0;
                float duration = 0;

                if (minutesBetween>0) {
                    // The oldest log sits at the left padding and the newest at the right edge;
                    // for example, with max 120, min 0, width 600 and padding 20, age 30 gives 20
                    // + 90/120 * 600 = 470.
                    minLeft = this.getPaddingLeft() + (_maxAge-age) / (float) minutesBetween * (timelineWidth);
                    // Durations use the same pixels-per-minute scale, so a 60-minute duration in
                    // the example above spans 300 pixels.
                    duration = ((float)(thisLog.duration)/(float) minutesBetween)*(timelineWidth);
                    Log.d(TAG, "location at " + i + thisLog.captured_at +  " duration " + thisLog.duration + " left = ");

                    if (i==_locations.size()-1) {

                    }

                    addMarker(minLeft,duration,canvas);
                } else {
                    // All logs share the same age, so there is no time span to lay out
                    addMarker(0,0,canvas);
                }

                if (i>0) {
                    LocationLog previousLocation = _locations.get(i-1);

                    Log.d(TAG,"previous " + previousLocation.captured_at_time + " previous ref date: " + previousLocation.minutesSinceLogCaptured(_referenceDate) + " previous duration: " + previousLocation.duration + " prev calc: " + (previousLocation.minutesSinceLogCaptured(_referenceDate)-previousLocation.duration-30)+ " now calc: " + thisLog.minutesSinceLogCaptured(_referenceDate));

                    // Example: previous age 200, previous duration 60 and this age 100 give 200 -
                    // 60 - 30 = 110 > 100, so a gap bar runs from the end of the previous log's
                    // duration, at age 140, to this log's position, covering 40 minutes of width.
                    if (previousLocation.minutesSinceLogCaptured(_referenceDate)-previousLocation.duration-30 > thisLog.minutesSinceLogCaptured(_referenceDate)) {
                        minLeft = this.getPaddingLeft() + (_maxAge-previousLocation.minutesSinceLogCaptured(_referenceDate)+previousLocation.duration)/ (float) minutesBetween * timelineWidth;
                        duration = ((float)(previousLocation.minutesSinceLogCaptured(_referenceDate)-previousLocation.duration-thisLog.minutesSinceLogCaptured(_referenceDate))/(float) minutesBetween)*(timelineWidth);
                        addAbsentMark(minLeft,duration,canvas);
                    }
                }


            }
        }

    }

    private void addMarker(float minLeft, float duration, Canvas canvas) {
        Log.d(TAG,"Add marker at "+ minLeft);

        // Integer arithmetic: a height of 100 and a radius of 10 give 40, and that value is used
        // as the y of the circle's centre.
        float top = (this.getHeight() - dotRadius * 2) / 2;

        // Paints the base circle
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.getResources().getColor(R.color.accept_button));
        canvas.drawCircle(minLeft, (int) top, dotRadius, paint);

        // Adds an outline circle
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(minLeft, (int) top, dotRadius, paint);

        // Add the duration rectangle
        if (duration > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#AA60DD80"));
            // The bar's half-height is dotRadius / 2 using integer division, so a radius of 5
            // gives 2.
            canvas.drawRect(minLeft, top - dotRadius / 2, minLeft+duration, top + dotRadius / 2, paint);
        }
    }

    private void addAbsentMark(float minLeft, float duration, Canvas canvas) {

        // Zero or negative widths draw nothing.
        if (duration>0) {
            float top = (this.getHeight() - dotRadius * 2) / 2;

            // Add the duration rectangle
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#AADD6080"));
            // Thinner than the duration bar: dotRadius / 3 gives 3 for a radius of 10.
            canvas.drawRect(minLeft, top - dotRadius / 3, minLeft+duration, top + dotRadius / 3, paint);

        }
    }

    /**
     * Converts a 0 to 1 position into the index of the log whose age is closest to it. Scale 0
     * maps to the oldest age and 1 to the newest; with max 120 and min 0, a scale of 0.25 targets
     * age 90. On equal distances the earlier index wins because the test is strict, and an empty
     * list returns 0.
     */
    public int indexFromScale(float scale) {
        int thisSmallestDeltaIndex = 0;
        float thisSmallestDelta = Float.MAX_VALUE;
        int timeSpanInMinutes = _maxAge - _minAge;
        float targetMins = _maxAge-(timeSpanInMinutes*scale);

        for (int i = 0; i < _locations.size(); i++) {
            LocationLog thisLog = _locations.get(i);
            int age = thisLog.minutesSinceLogCaptured(_referenceDate);

            float delta = Math.abs(age-targetMins);

            if (thisSmallestDelta>delta) {
               thisSmallestDelta = delta;
                thisSmallestDeltaIndex = i;
            }
        }

        return thisSmallestDeltaIndex;
    }

    /**
     * Inverse of indexFromScale: with max 120 and min 0, a log aged 30 gives (120 - 30) / 120 =
     * 0.75. It returns 0 for an index past the end or when all logs share the same age.
     */
    public float scaleFromIndex(int i) {
        float scale = 0;

        if (i<_locations.size()) {
            int timeSpanInMinutes = _maxAge - _minAge;
            if (timeSpanInMinutes>0) {
                LocationLog thisLog = _locations.get(i);
                int age = thisLog.minutesSinceLogCaptured(_referenceDate);
                scale = (_maxAge-age)/(float)timeSpanInMinutes;
            }
        }

        return scale;
    }

}
