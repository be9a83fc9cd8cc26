/*
 * Passes every touch event on its view, along with the view, to the onboarding activity's
 * sideSwipe.
 */
package com.lanlevel.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener that detects user side swipe gesture
 * 
 *
 */
class OnBoardingActivitySideSwipeListener implements View.OnTouchListener
{
    final OnBoardingActivity activity;

    OnBoardingActivitySideSwipeListener(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        this.activity.sideSwipe(v, event);

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
