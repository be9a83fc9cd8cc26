package com.lanlevel.activity;

import android.view.View;

import com.lanlevel.android.R;
import com.lanlevel.util.UIUtil;

/**
 * Listener that implements View.OnClickListener
 * 
 *
 */
class MobileLoginActivityPinSubmitListener implements View.OnClickListener
{
    final MobileLoginActivity activity;

    MobileLoginActivityPinSubmitListener(MobileLoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Show processing dialog
        this.activity.mDialog = UIUtil.showProcessingDialog(this.activity.mActivity);

        // Pin codes shorter than 5 characters will not be sent
        String pinCode = this.activity.mPinCode.getText().toString().trim();
        // Length is measured after trim, so " 1234 " counts as 4 and is rejected, while 12345
        // passes. The 5 in the toast text must match this limit.
        if (pinCode.length() < 5)
        {
            // Hide processing dialog
            UIUtil.hideProcessingDialog(this.activity.mDialog);

            // Notify the user
            UIUtil.ShowToast(this.activity.mActivity, String.format(this.activity.getResources().getString(R.string.pincode_invalid), 5));
        }
        else
        {
            // Confirm the pin code
            this.activity.confirmPinCode(pinCode);
        }
    }

}
