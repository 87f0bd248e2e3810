/*
 * Sends a tapped row's index to the activity's online or offline launch method, chosen by the
 * activity's Offline_List flag at the moment of the tap.
 */
package com.pelrovan.list;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ItemClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(!activity.Offline_List){
            activity.start_Online_intent(i);
        }else {
            activity.start_Offline_intent(i);
        }
    }
}
