/*
 * Runs after the list button's delay: shows the prepared AppList, then closes the activity that
 * owns the listener.
 */
package com.pelrovan.list;

class DisplayRunnable implements Runnable {
    final AppList listAppList;
    final ListButtonClickListener listener;

    DisplayRunnable(ListButtonClickListener listButtonClickListener, AppList listAppList) {
        this.listener=listButtonClickListener;
        this.listAppList=listAppList;
    }

    @Override
    public void run() {
        listAppList.Display();
        listener.activity.finish();
    }
}
