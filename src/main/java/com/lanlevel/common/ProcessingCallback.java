/*
 * Base class for the request callbacks of screens. Every outcome first hides the dialog given at
 * construction; then a success goes to succeeded, a local failure's message becomes a toast, and a
 * server failure goes to UIUtil.displayError with its status code. Subclasses only implement
 * succeeded.
 */
package com.lanlevel.common;

import android.app.Activity;
import android.app.Dialog;

import com.lanlevel.util.UIUtil;

/**
 * A Callback of a screen's request: hides the processing dialog shown for it, then hands on the
 * result to succeeded or reports the failure through UIUtil on the given activity.
 */
public abstract class ProcessingCallback implements Callback {

	private final Activity activity;
	/**
	 * Fixed at construction, so the dialog hidden is the one passed in then, even if the screen
	 * stores a newer one later.
	 */
	private final Dialog dialog;

	public ProcessingCallback(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	/**
	 * Called after the dialog is hidden; the fragment subclasses check isAdded before they touch
	 * their views.
	 */
	protected abstract void succeeded(Object result);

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
