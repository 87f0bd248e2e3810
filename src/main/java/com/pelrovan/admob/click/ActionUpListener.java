package com.pelrovan.admob.click;

import android.view.MotionEvent;
import android.view.View;

/**
 * Opens the landing of the ad at the given position when the touch is released.
 */
class ActionUpListener implements View.OnTouchListener {
    final int position;
    final ClickView clickView;

    ActionUpListener(ClickView clickView_, int position) {
        clickView = clickView_;
        this.position = position;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_UP) {
            clickView.goToLanding(this.position);
            return true;
        }
        return false;
    }
}
