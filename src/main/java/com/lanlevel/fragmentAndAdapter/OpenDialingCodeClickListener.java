/*
 * Click handler that asks the fragment to open its dialing code dialog on every tap, without using
 * the tapped view.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class OpenDialingCodeClickListener implements View.OnClickListener {

    final ChangePhoneNumberFragment fragment;

    OpenDialingCodeClickListener(ChangePhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Show dialog
        fragment.showDialingCodeDialog();
    }
}
