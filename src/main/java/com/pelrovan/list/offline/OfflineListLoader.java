/*
 * Runs in the background, and only when the device is online. It starts StatisticsTask, calls
 * ConfigLoader.needsUpdate, reloads AppData, and downloads every offline list icon and image into
 * the offline list folder. The URLs are copied while holding the AppData class lock, so a
 * concurrent reset cannot change the lists mid-copy, and the downloads then run outside the lock.
 * downloadFile is also used by OnlineListLoader.
 */
package com.pelrovan.list.offline;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.sdk.core.util.ConfigLoader;
import com.pelrovan.sdk.core.util.StatisticsTask;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ConnectivityChecker;
import com.pelrovan.util.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends the stored statistics, stores the offline ads file and downloads the icons and images of
 * its list ads, as OfflineImageDownloader does for the banners.
 */
public class OfflineListLoader extends AsyncTask<Void, Void, Void> {
	Context context;
	int limit;

	public OfflineListLoader(Context context, int limit) {
		this.context = context;
		this.limit = limit;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		if (!new ConnectivityChecker().isOnline(context))
			return null;
		StatisticsTask statisticsTask = new StatisticsTask(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			statisticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			statisticsTask.execute();
		try {
			new ConfigLoader(context).needsUpdate();
			// Creating an AppData sets its static context, which AppData.load reads.
			new AppData(context);
			ArrayList<String> urls = new ArrayList<String>();
			synchronized (AppData.class) {
				AppData.reset();
				urls.addAll(AppData.icons);
				urls.addAll(AppData.images);
			}
			File dir = new File(context.getFilesDir() + AdUtils.offlineListPath);
			for (String url : urls) {
				try {
					// Each URL has its own try, so one failed download is reported and the rest
					// continue.
					downloadFile(url, dir);
				} catch (Exception e) {
					report("downloading list images", e);
				}
			}
		} catch (Exception e) {
			report("offline list", e);
		}
		return null;
	}

	private void report(String where, Exception e) {
		ErrorReporter.send(context, where, e, "Offline_List");
	}

	/**
	 * Downloads the url into the folder under its last segment, unless that file is there; a failed
	 * download leaves no file.
	 */
	public static void downloadFile(String url, File dir) throws IOException {
		// The file name is the text after the last '/'. An empty URL returns before any download,
		// and an existing file is taken as complete, since only a finished download is renamed
		// into place.
		File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		if (url.equals("") || file.exists())
			return;
		dir.mkdirs();
		// The copy goes to "<name>.part" and is renamed only after it finishes, so a file under
		// the final name is always whole.
		File part = new File(dir, file.getName() + ".part");
		try {
			try (InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			}
			if (!part.renameTo(file))
				throw new IOException("can't store " + file);
		} finally {
			// This also runs after success, when the rename has already moved the part file away;
			// after a failure it removes the partial download.
			part.delete();
		}
	}
}
