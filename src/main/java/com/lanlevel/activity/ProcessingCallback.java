package com.lanlevel.activity;

import android.app.Activity;
import android.app.Dialog;

import com.lanlevel.common.Callback;
import com.lanlevel.util.UIUtil;

/**
 * A Callback of the Home and Contacts screens: hides their processing dialog, then hands on the
 * result or reports the failure through UIUtil.
 */
abstract class ProcessingCallback implements Callback {

	private final Activity activity;
	private final Dialog dialog;

	ProcessingCallback(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	abstract void succeeded(Object result);

	public void onSuccess(Object result) {
		UIUtil.hideProcessingDialog(dialog);
		succeeded(result);
	}

	public void onLocalFailure(String errorMessage) {
		UIUtil.hideProcessingDialog(dialog);
		UIUtil.ShowToast(activity, errorMessage);
	}

	public void onFailure(Object result, int statusCode) {
		UIUtil.hideProcessingDialog(dialog);
		UIUtil.displayError(activity, result, statusCode);
	}
}
