/*
 * Polls connectivity every 30 seconds while the view's hasWindowFocus flag is true. Each cycle
 * stores the result in clickView.visible and posts a message with what 0 to reloadHandler, so the
 * reload runs on that handler's thread. The flag is checked once per cycle, so the loop can
 * outlive focus loss by up to one sleep; an interrupt only skips to the next check.
 */
package com.pelrovan.admob.click;

import android.os.Message;
import android.util.Log;

import com.pelrovan.util.ConnectivityChecker;

public class BannerUpdateThread extends Thread implements Runnable {

    final ClickView clickView;

    protected BannerUpdateThread(ClickView clickView_) {
        clickView = clickView_;
    }


    @Override
    public void run() {
        Log.d("updateTask zzt","I'm in run");
        while (clickView.hasWindowFocus.get()) {
            try {
                    Log.d("updater zzt",android.os.Process.getThreadPriority(android.os.Process.myTid()) + "");
                    ConnectivityChecker connectivityChecker = new ConnectivityChecker();
                    boolean isOnline = connectivityChecker.isOnline(clickView.getContext());
                    clickView.visible = isOnline;
                    Message reloadMessage = clickView.reloadHandler.obtainMessage(0, "");
                    clickView.reloadHandler.sendMessage(reloadMessage);
                Thread.sleep(30000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("updateTask is Running", clickView.hasWindowFocus.get() + "");
    }
}
