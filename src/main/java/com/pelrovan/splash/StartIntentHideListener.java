/*
 * Click handler that calls start_intent and then hides the activity's linear view as INVISIBLE,
 * which keeps its layout space.
 */
package com.pelrovan.splash;

import android.view.View;

class StartIntentHideListener implements View.OnClickListener {
	final MainActivity activity;

	StartIntentHideListener(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	public void onClick(View v) {
		activity.start_intent();
		activity.linear.setVisibility(View.INVISIBLE);
	}
}
