package com.pelrovan.list;

/**
 * Ends the install watch of a download.
 */
class PostDownloadRunnable implements Runnable {
	final DownloadTask task;

	PostDownloadRunnable(DownloadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.running.set(false);
	}
}
