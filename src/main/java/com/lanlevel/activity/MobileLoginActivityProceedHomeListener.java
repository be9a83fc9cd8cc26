/*
 * Forwards a click to the owning MobileLoginActivity's proceedToHomeActivity, using the activity
 * reference fixed when the listener is built.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class MobileLoginActivityProceedHomeListener implements View.OnClickListener
{
    final MobileLoginActivity activity;

    MobileLoginActivityProceedHomeListener(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.proceedToHomeActivity();
    }

}
