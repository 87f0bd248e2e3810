/*
 * Click handler that finishes the owning activity on any tap, whatever view was clicked.
 */
package com.pelrovan.splash;

import android.view.View;

class FinishOnClickListenerP implements
		View.OnClickListener {
	final MainActivity activity;
	
	FinishOnClickListenerP(MainActivity mainActivity) {
		this.activity = mainActivity;
}
	
	public void onClick(View v) {
		
		activity.finish();
	}
}
