/*
 * Click handler that forwards any tap on its view to the activity's sendclickmessage method.
 */
package com.pelrovan.splash;

import android.view.View;

class ClickMessageOnClickListener implements
		View.OnClickListener {
	final MainActivity activity;
	
	ClickMessageOnClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
}
	
	public void onClick(View v) {
		activity.sendclickmessage();
	}
}
