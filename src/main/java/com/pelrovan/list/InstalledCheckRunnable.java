/*
 * Checks whether the app at a list position is installed and, if so, reports result code "4" for
 * that position to the activity.
 */
package com.pelrovan.list;

class InstalledCheckRunnable implements Runnable {
    final MainActivity activity;
    final int position;

    InstalledCheckRunnable(MainActivity mainActivity, int position) {
        this.activity = mainActivity;
        this.position = position;
    }

    @Override
    public void run() {
        if (activity.isAppInstalled(OnlineAds.packageNames.get(position))) {
            activity.install_result("4", position);
        }
    }
}
