package com.pelrovan.list;

class InstalledCheckRunnable implements Runnable {
    final MainActivity activity;
    final int position;

    InstalledCheckRunnable(MainActivity list2, int ii) {
        this.activity = list2;
        position = ii;
    }

    @Override
    public void run() {
        if (activity.isAppInstalled(OnlineAds.packageNames.get(position))) {
            activity.install_result("4", position);
        }
    }
}
