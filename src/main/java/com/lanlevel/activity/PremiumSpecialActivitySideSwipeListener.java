/*
 * Passes every touch event on its view, along with the view, to the PremiumSpecialActivity's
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
class PremiumSpecialActivitySideSwipeListener implements View.OnTouchListener
{
    final PremiumSpecialActivity activity;

    PremiumSpecialActivitySideSwipeListener(PremiumSpecialActivity activity)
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
