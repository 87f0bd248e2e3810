/*
 * Dialog button handler that finishes the owning activity whichever button was pressed, since
 * which is ignored.
 */
package com.pelrovan.splash;

import android.content.DialogInterface;

class FinishDialogListener implements
		DialogInterface.OnClickListener {

	final MainActivity activity;
	
	FinishDialogListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {

		activity.finish();
	}
}
