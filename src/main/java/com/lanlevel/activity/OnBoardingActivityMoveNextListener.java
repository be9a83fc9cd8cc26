/*
 * Forwards a click to the owning OnBoardingActivity's moveNext, using the activity reference fixed
 * when the listener is built.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class OnBoardingActivityMoveNextListener implements View.OnClickListener
{
    final OnBoardingActivity activity;

    OnBoardingActivityMoveNextListener(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.moveNext();
    }

}
