/*
 * Jumps onboarding to position 0 on click, setting the activity's shared mPosition before onSwitch
 * so the switch sees the new index.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class OnBoardingActivityPosition0Listener implements View.OnClickListener
{
    final OnBoardingActivity activity;

    OnBoardingActivityPosition0Listener(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {

        // A click while already at 0 does nothing.
        if (this.activity.mPosition != 0)
        {
            this.activity.mPosition = 0;
            this.activity.onSwitch();
        }
    }

}
