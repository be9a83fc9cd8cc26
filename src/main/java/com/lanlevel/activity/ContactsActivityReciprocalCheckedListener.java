/*
 * Mirrors a compound button's checked state into the activity's mReciprocal field, so the activity
 * reads the toggle from that field.
 */
package com.lanlevel.activity;

import android.annotation.SuppressLint;
import android.widget.CompoundButton;

/**
 * Listener that implements CompoundButton.OnCheckedChangeListener
 * 
 *
 */
class ContactsActivityReciprocalCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final ContactsActivity activity;
    
    ContactsActivityReciprocalCheckedListener(ContactsActivity activity)
    {
        this.activity = activity;
    }
    @Override
    @SuppressLint("NewApi")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checking and unchecking both write through, so the field matches the last change.
        activity.mReciprocal = isChecked;
    }

}
