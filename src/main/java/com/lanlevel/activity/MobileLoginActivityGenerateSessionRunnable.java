/*
 * Clears the activity's mNewUser flag, then asks the activity's sessionUtil to generate a valid
 * session.
 */
package com.lanlevel.activity;

/**
 * Runnable that generates a valid session
 * 
 *
 */
class MobileLoginActivityGenerateSessionRunnable implements Runnable
{
    final MobileLoginActivity activity;

    MobileLoginActivityGenerateSessionRunnable(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Cleared first, so the flag is already false if the session call throws.
        this.activity.mNewUser = false;

        // Generate session
        activity.sessionUtil.generateValidSession();
    }

}
