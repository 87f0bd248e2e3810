/*
 * Handles the list button: builds an AppList at once, then after 1000 ms has DisplayRunnable show
 * it and finish the activity.
 */
package com.pelrovan.list;

import android.os.Handler;
import android.view.View;

class ListButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    ListButtonClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        AppList listAppList = new AppList(activity.getApplicationContext());

        // The Handler is bound to the looper of the thread handling the click, so the delayed step
        // runs on that thread.
        new Handler().postDelayed(
                new DisplayRunnable(this, listAppList),
                1000);
    }
}
