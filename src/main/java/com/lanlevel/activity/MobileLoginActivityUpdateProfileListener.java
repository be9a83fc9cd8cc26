/*
 * Forwards a click to the owning MobileLoginActivity's updateUserProfile, using the activity
 * reference fixed when the listener is built.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class MobileLoginActivityUpdateProfileListener implements View.OnClickListener
{
    final MobileLoginActivity activity;

    MobileLoginActivityUpdateProfileListener(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.updateUserProfile();
    }

}
