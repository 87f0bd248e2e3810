/*
 * Forwards a click to the activity's goToVisitsaz method.
 */
package com.pelrovan.list;

import android.view.View;

class VisitClickListener implements View.OnClickListener {
    final MainActivity activity;

    VisitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        activity.goToVisitsaz();
    }
}
