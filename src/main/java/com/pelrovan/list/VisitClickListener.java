package com.pelrovan.list;

import android.view.View;

class VisitClickListener implements View.OnClickListener {
    final MainActivity activity;

    VisitClickListener(MainActivity list2) {
        this.activity = list2;
    }

    @Override
    public void onClick(View view) {
        activity.goToVisitsaz();
    }
}
