/*
 * Forwards a click to the owning MobileLoginActivity's chooseProfileAvatar; the only state it
 * keeps is the activity passed at construction.
 */
package com.lanlevel.activity;

import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class MobileLoginActivityChooseAvatarListener implements View.OnClickListener
{
    final MobileLoginActivity activity;

    MobileLoginActivityChooseAvatarListener(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        this.activity.chooseProfileAvatar();
    }

}
