/*
 * Jumps onboarding to position 4 on click, setting the activity's shared mPosition before onSwitch
 * so the switch sees the new index.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class OnBoardingActivityPosition4Listener implements View.OnClickListener
{
    final OnBoardingActivity activity;

    OnBoardingActivityPosition4Listener(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // A click while already at 4 does nothing.
        if (this.activity.mPosition != 4)
        {
            this.activity.mPosition = 4;
            this.activity.onSwitch();
        }
    }

}
