/*
 * Click handler that forwards any tap on its view to the activity's cancelDialog method.
 */
package com.pelrovan.splash;

import android.view.View;

class CancelDialogOnClickListener implements
		View.OnClickListener {
	final MainActivity activity;
	
	CancelDialogOnClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
}
	
	public void onClick(View v) {
		activity.cancelDialog();
	}
}
