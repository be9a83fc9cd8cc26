/*
 * Draws a location history as a timeline inside a RelativeLayout. Each LocationLog becomes a
 * horizontal segment: its x range spans the capture time plus its duration, and its height
 * reflects its distance from the first log, with lines joining each segment's end to the next
 * one's start. A DrawLine view recomputes these points and draws them on every onDraw, then
 * reports the largest distance to the delegate. When the visual view SDK initialises, a surface
 * behind the lines holds a background slide and a small marker slide that animateFromTo moves
 * along the segments. Call setHistoryLocationArray first; the animation methods read the points
 * from the most recent draw.
 */
package com.lanlevel.fragmentAndAdapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanlevel.model.LocationLog;
import com.lanlevel.util.LocationUtils;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.visualview.SV;
import com.samsung.android.sdk.visualview.SVColor;
import com.samsung.android.sdk.visualview.SVGLSurface;
import com.samsung.android.sdk.visualview.SVPoint;
import com.samsung.android.sdk.visualview.SVSlide;
import com.samsung.android.sdk.visualview.animation.SVKeyFrameAnimation;

import java.util.ArrayList;
import java.util.Date;

public class HistoryVisualView {

	public interface HistoryViewDelegate {
		/**
		 * Receives the largest rounded distance from the first log, on each draw that has at least
		 * two logs.
		 */
		public void showHistoryViewTitle (float foundMaxDistance);
	}
	
	private static final String TAG = "HistoryVisualView";
	
	private Context _activity;
	private DrawLine _drawLine;
	private float _height;
	private float _width;
	private int _minAge;
	private int _maxAge;
	private float _maxHeight;
	private ArrayList<LocationLog> _locations;
	private float _paddingLeft;
	private float _paddingRight;
	private Date _referenceDate;
	private RelativeLayout _parent;
	
	/**
	 * One array per location: [0] is the x where its segment starts, [1] the x where it ends and
	 * [2] its y. The list is rebuilt on each draw.
	 */
	private ArrayList<float[]> _xyCoordinates = new ArrayList<>();

	private SVGLSurface mSurface = null;
	private SVSlide _slide = null;
	private SVSlide _BGSlide = null;

	/**
	 * Index of the history entry the marker currently sits on.
	 */
	private int _currentIndex = 0;
	/**
	 * Set only when the SDK initialises and both slides are added; until then the animation
	 * methods only track the index.
	 */
	private Boolean _samsumgVisualViewSupported = false;
	
	private HistoryViewDelegate _historyViewDelegate;
	
	public HistoryVisualView(Context activity, RelativeLayout parent, float width, float height, float paddingLeft, float paddingRight,HistoryViewDelegate delegate) {
		_width = width;
		_height = height;
		_paddingLeft = paddingLeft;
		_paddingRight = paddingRight;
		_parent = parent;
		_activity = activity;
		_historyViewDelegate = delegate;
		
		_samsumgVisualViewSupported = false;
	}

	/**
	 * Order matters: the parent is cleared, prepareSamsumgVisualView adds the SDK surface, and the
	 * line view is added last so the RelativeLayout draws it above the surface. Any exception is
	 * only logged, which can leave the parent holding only part of these views.
	 */
	public void setHistoryLocationArray(ArrayList<LocationLog> locationArray) {
		try {
			_locations = locationArray;
			
			_parent.removeAllViews();
			
			_drawLine = new DrawLine(_activity);
			
			prepareSamsumgVisualView();
			
			_parent.addView(_drawLine);
		} catch (Exception e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Moves the marker back to the first point when the SDK is active and points exist. The index
	 * is reset in every case, so the next animateFromTo starts from entry 0.
	 */
	public void resetTimeLineToZero() {
		
		try{
			if (_samsumgVisualViewSupported){
				if (_xyCoordinates != null && _xyCoordinates.size() > 0) {
					if(_slide != null ){
						_slide.setPosition(new SVPoint(_xyCoordinates.get (0)[0], _xyCoordinates.get(0)[2]));
					}
				}
			}
		}catch(Exception e){}
		_currentIndex = 0;
	}

	/**
	 * If the SDK reports it is unsupported, nothing is added and the flag keeps its value.
	 * Otherwise a new surface gets a background slide the size of the view and a 20 by 20 rounded
	 * marker slide starting at the left padding and bottom edge, and the surface is added to the
	 * parent.
	 */
	private void prepareSamsumgVisualView() {
		try {
			SV sv = new SV();
			sv.initialize(_activity);

			// Clears the views of the surface from an earlier call before a new surface replaces
			// it.
			if(mSurface != null){
				mSurface.removeAllViews();
			}
		} catch (SsdkUnsupportedException e) {
			e.printStackTrace();
			return;
		}

		try {
			mSurface = new SVGLSurface(_activity);
			_BGSlide = new SVSlide(null, 0, 0, _width, _height, new SVColor(0.20392157f, 0.17254902f, 0.37647059f, 1));
			mSurface.addSlide(_BGSlide);

			// Detaches slides from the previous marker before the field is replaced.
			if(_slide != null ) {
				_slide.removeAllAttachedSlides();
			}
			
			_slide = new SVSlide(null, _paddingLeft ,  _height, 20, 20, new SVColor(0.93725490f, 0.72156863f, 0.14901961f, 1));
			_slide.setCornerRadius(10);
			_slide.setProjectionType(0);
			mSurface.addSlide(_slide);
			_parent.addView(mSurface);
			_samsumgVisualViewSupported = true;
		} catch (Exception e) {}
	}
	
	/**
	 * Builds one keyframe animation that walks the marker from the current entry to
	 * currentHistoryIndex, along each segment and each connecting jump. Key times are multiples of
	 * 1 / (2 * steps). For example, going from 0 to 2 gives a step of 0.25, with keys at the start
	 * of segment 0, its end (0.25), the start of 1 (0.5), the end of 1 (0.75) and the start of 2.
	 * Going back from 2 to 0 visits the end of 1, the start of 1, the end of 0, then the start of
	 * 0.
	 */
	public void animateFromTo(LocationLog userLocation, int currentHistoryIndex){
		try {
			if (_samsumgVisualViewSupported == false) {
				_currentIndex = currentHistoryIndex;
				return;
			}
			
			// The same index leaves nothing to animate and also keeps the step count in the timing
			// below from being zero.
			if (_currentIndex == currentHistoryIndex) {
				return;
			}
			
			SVKeyFrameAnimation scaleAni = new SVKeyFrameAnimation(3);
			scaleAni.startKeyProperty(new float[] { _xyCoordinates.get(_currentIndex)[0], _xyCoordinates.get(_currentIndex)[2] });
			
			float timerForAnimation = Math.abs(1.0f / ((currentHistoryIndex - _currentIndex) * 2));
			if (_currentIndex < currentHistoryIndex) {
				int index = 1;
				scaleAni.addKeyProperty(timerForAnimation, new float[] { _xyCoordinates.get(_currentIndex)[1], _xyCoordinates.get(_currentIndex)[2] });
				for (int keyIndex = _currentIndex + 1; keyIndex < currentHistoryIndex; keyIndex++) {
					scaleAni.addKeyProperty(timerForAnimation * (index + 1), new float[] { _xyCoordinates.get(keyIndex)[0], _xyCoordinates.get(keyIndex)[2] });
					scaleAni.addKeyProperty(timerForAnimation * (index + 2), new float[] { _xyCoordinates.get(keyIndex)[1], _xyCoordinates.get(keyIndex)[2] });
					index += 2;
				}
			} else {
				int index = 0;
				for (int keyIndex = _currentIndex-1; keyIndex > currentHistoryIndex; keyIndex--) {
					scaleAni.addKeyProperty(timerForAnimation * (index + 1), new float[] { _xyCoordinates.get(keyIndex)[1],_xyCoordinates.get(keyIndex)[2] });
					scaleAni.addKeyProperty(timerForAnimation * (index + 2), new float[] { _xyCoordinates.get(keyIndex)[0],_xyCoordinates.get(keyIndex)[2] });
					index += 2;
				}
				
				// Last key before the end is the end of the target segment, at step * (2 * steps -
				// 1); for example, 0.75 when going from 2 to 0.
				scaleAni.addKeyProperty(timerForAnimation * ((_currentIndex - currentHistoryIndex) * 2 - 1), new float[] { _xyCoordinates.get(currentHistoryIndex)[1], _xyCoordinates.get(currentHistoryIndex)[2] });
			}
			scaleAni.endKeyProperty(new float[]{ _xyCoordinates.get(currentHistoryIndex)[0], _xyCoordinates.get(currentHistoryIndex)[2] });

			// The whole walk takes the same duration of 1000 however many entries it crosses.
			scaleAni.setDuration(1000);
			_slide.startAnimation(scaleAni);
		} catch (Exception e) {
			Log.d(TAG,e.getMessage());
		}

		// Updated even when building the animation failed, so the next call starts from this
		// entry.
		_currentIndex = currentHistoryIndex;
	}

	/**
	 * Needs at least two locations and a non-zero spread of ages; otherwise the point list stays
	 * empty and nothing is drawn. The first pass finds the minimum and maximum age in minutes
	 * against one reference date, plus the largest distance from the first log. The second pass
	 * maps these values to view coordinates.
	 */
	private void calculateXYCoordinates(Canvas canvas) {

		_minAge = Integer.MAX_VALUE;
		_maxAge = 0;
		_maxHeight = 0;
		_xyCoordinates = new ArrayList<float[]> ();
		_referenceDate = new Date();

		if (_locations != null && _locations.size() > 1) {
			LocationLog firstLocation = _locations.get(0);

			for (int index = 0; index < _locations.size(); index++) {
				LocationLog currentLocation = _locations.get(index);

				if (_minAge > currentLocation.minutesSinceLogCaptured(_referenceDate)) {
					_minAge = currentLocation.minutesSinceLogCaptured(_referenceDate);
				}

				if (_maxAge < currentLocation.minutesSinceLogCaptured(_referenceDate)) {
					_maxAge = currentLocation.minutesSinceLogCaptured(_referenceDate);
				}

				// Latitude and longitude are parsed from strings on each use; a parse failure ends
				// the draw through onDraw's catch.
				float currentPointHeight = Math.round(Math.abs(LocationUtils.distanceBetTwoLatLngInMetres(Double.parseDouble(currentLocation.latitude), Double.parseDouble(currentLocation.longitude), Double.parseDouble(firstLocation.latitude),Double.parseDouble(firstLocation.longitude))));
				if (_maxHeight < currentPointHeight) {
					_maxHeight = currentPointHeight;
				}
			}
			
			// Called every time the view draws, not only when the data changes.
			this._historyViewDelegate.showHistoryViewTitle(_maxHeight);

			int duration = _maxAge - _minAge;
			if (duration != 0) {

				float width = _width - _paddingLeft - _paddingRight;
				for (int index = 0; index < _locations.size(); index++) {

					LocationLog currentLocation = _locations.get(index);

					float[] point = new float[3];
					// y grows downward, so a larger distance sits higher. For example, with
					// _height 200 and _maxHeight 500, a log 250 away gets |200 - 20 - 100| = 80,
					// while a log at distance 0 gets 180.
					float pointHeight = Math.abs(_height - 20 - (Math.round(Math.abs(LocationUtils.distanceBetTwoLatLngInMetres(Double.parseDouble(currentLocation.latitude), Double.parseDouble(currentLocation.longitude), Double.parseDouble(firstLocation.latitude), Double.parseDouble(firstLocation.longitude)))) / _maxHeight * _height));

					// The oldest log sits at the left. For example, a _width of 400 with 20
					// padding on each side leaves 360. With ages from 0 to 120, a log 60 minutes
					// old starts at (120 - 60) / 120 * 360 = 180, and with duration 10 its segment
					// ends at (120 - 60 + 10) / 120 * 360 = 210.
					float currentPointLeft = ((float) (_maxAge - currentLocation.minutesSinceLogCaptured(_referenceDate)) / duration) * width;
					if (index == 0) {
						// Shifts only the first point's start 10 units to the right; its end x is
						// not shifted.
						currentPointLeft += 10;
					}
					point[0] = currentPointLeft;

					float durationPointLeft = ((float) (_maxAge - currentLocation.minutesSinceLogCaptured(_referenceDate) + currentLocation.duration) / (duration)) * width;
					point[1] = durationPointLeft;
					point[2] = pointHeight;
					
					_xyCoordinates.add(point);
				}

				Paint paint = new Paint ();
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(5);

				// For each entry but the last, draws its horizontal segment and a line from its
				// end to the next entry's start; the last entry's segment is drawn after the loop.
				for (int index = 0; index < _xyCoordinates.size() - 1; index++) {
					canvas.drawLine(_xyCoordinates.get(index)[0], _xyCoordinates.get(index)[2], _xyCoordinates.get(index)[1], _xyCoordinates.get(index)[2], paint);
					canvas.drawLine(_xyCoordinates.get(index)[1], _xyCoordinates.get(index)[2], _xyCoordinates.get(index + 1)[0], _xyCoordinates.get(index + 1)[2], paint);
				}
				canvas.drawLine(_xyCoordinates.get(_xyCoordinates.size() - 1)[0], _xyCoordinates.get(_xyCoordinates.size() - 1)[2], _xyCoordinates.get(_xyCoordinates.size() - 1)[1], _xyCoordinates.get(_xyCoordinates.size() - 1)[2], paint);
				
				// Places the marker on the first point on every draw.
				if (_samsumgVisualViewSupported) {
					_slide.setPosition(new SVPoint(_xyCoordinates.get(0)[0], _xyCoordinates.get(0)[2]));
				}
			}
		}
	}

	/**
	 * Plain View whose drawing is handed to calculateXYCoordinates. Exceptions during drawing are
	 * swallowed, so a bad log leaves a partial or empty drawing.
	 */
	class DrawLine extends View {

		public DrawLine(Context context) {
			super(context);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			try {
				calculateXYCoordinates(canvas);
			} catch (Exception e) {}
		}
	}
}
