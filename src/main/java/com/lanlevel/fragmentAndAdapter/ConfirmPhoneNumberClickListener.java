/*
 * Click handler that calls the fragment's submitPhoneNumber with true on every tap, where the
 * submit listener passes false.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class ConfirmPhoneNumberClickListener implements View.OnClickListener {
    final ChangePhoneNumberFragment fragment;

    ConfirmPhoneNumberClickListener(ChangePhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitPhoneNumber(true);
    }
}
