/*
 * Jumps onboarding to position 1 on click, setting the activity's shared mPosition before onSwitch
 * so the switch sees the new index.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class OnBoardingActivityPosition1Listener implements View.OnClickListener
{
    final OnBoardingActivity activity;

    OnBoardingActivityPosition1Listener(OnBoardingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // A click while already at 1 does nothing.
        if (this.activity.mPosition != 1)
        {
            this.activity.mPosition = 1;
            this.activity.onSwitch();
        }        
    }

}
