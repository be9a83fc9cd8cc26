/*
 * Click handler that calls the fragment's submitPhoneNumber with false on every tap, where the
 * confirm listener passes true.
 */
package com.lanlevel.fragmentAndAdapter;

import android.view.View;

class SubmitPhoneNumberClickListener implements View.OnClickListener {

    final ChangePhoneNumberFragment fragment;

    SubmitPhoneNumberClickListener(ChangePhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitPhoneNumber(false);
    }
}
