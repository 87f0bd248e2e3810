package com.pelrovan.list;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Marks the row of a downloaded app as installed once InstallWatcherThread saw the package.
 */
class InstallHandler extends Handler {
	final DownloadTask task;

	InstallHandler(DownloadTask task) {
		super(Looper.getMainLooper());
		this.task = task;
	}

	@Override
	public void handleMessage(Message msg) {
		OnlineAds.statuses.set(task.position, "3");
		task.activity.adapter.notifyDataSetChanged();
		task.activity.install_result("4", task.position);
	}
}
