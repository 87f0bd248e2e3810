/*
 * Click handler that forwards any tap on its view to the activity's start_intent method.
 */
package com.pelrovan.splash;

import android.view.View;

class StartIntentOnClickListenerQ implements
		View.OnClickListener {
	final MainActivity activity;
	
	StartIntentOnClickListenerQ(MainActivity mainActivity) {
		this.activity = mainActivity;
}
	
	public void onClick(View v) {
		activity.start_intent();
	}
}
