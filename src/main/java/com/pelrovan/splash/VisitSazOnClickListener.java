/*
 * Click handler that forwards any tap on its view to the activity's goToVisitsaz method.
 */
package com.pelrovan.splash;

import android.view.View;

class VisitSazOnClickListener implements
		View.OnClickListener {
	final MainActivity activity;
	
	VisitSazOnClickListener(MainActivity mainActivity) {
		this.activity = mainActivity;
}
	
	public void onClick(View v) {
		activity.goToVisitsaz();
	}
}
