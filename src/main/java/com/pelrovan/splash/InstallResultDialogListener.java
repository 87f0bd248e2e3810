/*
 * Dialog button handler that, for any button, first passes install result "1" to the activity and
 * then calls terminate, in that order.
 */
package com.pelrovan.splash;

import android.content.DialogInterface;

class InstallResultDialogListener implements
		DialogInterface.OnClickListener {

	final MainActivity activity;

	InstallResultDialogListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.install_result("1");
		activity.terminate();
	}
}
