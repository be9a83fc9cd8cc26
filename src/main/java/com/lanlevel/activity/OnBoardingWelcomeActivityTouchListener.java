/*
 * Leaves the welcome screen on touch by calling the activity's proceedToNextActivity.
 */
package com.lanlevel.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener that implements View.OnTouchListener
 * 
 *
 */
class OnBoardingWelcomeActivityTouchListener implements View.OnTouchListener
{
    final OnBoardingWelcomeActivity activity;

    OnBoardingWelcomeActivityTouchListener(OnBoardingWelcomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Called for every touch event received, whatever its action type, not only on down or up.
        activity.proceedToNextActivity();
        // False leaves the event unconsumed for the view's own handling.
        return false;
    }

}
