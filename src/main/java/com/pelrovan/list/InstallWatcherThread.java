/*
 * Polls once a second, while the owning DownloadTask's running flag is set, to see whether its
 * package is installed. When it is, it sends an empty message to the task's handler and clears the
 * flag, which ends the loop.
 */
package com.pelrovan.list;

import android.os.Message;
import android.util.Log;

public class InstallWatcherThread extends Thread implements Runnable {

    final DownloadTask task;

    protected InstallWatcherThread(DownloadTask downloadTask) {
        this.task=downloadTask;
    }

    @Override
    public void run() {
        Log.d("updateTask zzt", task.running.get() + "");
        while (task.running.get()) {
            try {
                Log.d("updater zzt", android.os.Process.getThreadPriority(android.os.Process.myTid()) + "");
                if (task.activity.isAppInstalled(task.packageName)) {
                    Message msg = task.handler.obtainMessage();
                    msg.obj = "";
                    task.handler.sendMessage(msg);
                    // Clearing the flag here means the loop exits after this iteration's
                    // one-second sleep.
                    task.running.set(false);
                }
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("updateTask is Running", task.running.get() + "");
    };
}
