/*
 * Forwards a click to the owning MobileLoginActivity's showDialingCodeDialog; each listener serves
 * the single activity passed to its constructor.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class MobileLoginActivityShowDialingCodeListener implements View.OnClickListener
{
    final MobileLoginActivity activity;

    MobileLoginActivityShowDialingCodeListener(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.showDialingCodeDialog();
    }

}
