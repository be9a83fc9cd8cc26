/*
 * Logs each click under the activity's TAG, then opens the activity's dialing code dialog.
 */
package com.lanlevel.activity;

import android.util.Log;
import android.view.View;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class ContactsActivityShowDialingCodeListener implements View.OnClickListener
{
    final ContactsActivity activity;

    ContactsActivityShowDialingCodeListener(ContactsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Logged before the dialog call, so the entry is written even if that call throws.
        Log.d(ContactsActivity.TAG, "onClick");
        this.activity.showDialingCodeDialog();
    }

}
