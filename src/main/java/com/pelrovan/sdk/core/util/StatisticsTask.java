/*
 * Posts the per-ad view and click counts from the two ReportStore preference files to the
 * statistics service, off the main thread. Both stores are read with getAll before the request.
 * Each snapshot is turned into an "id:count" list. Only after the request returns without an
 * exception is that same snapshot subtracted, under the lock ReportStore takes when it increments,
 * so counts recorded while the request was in flight survive for the next run. On any failure
 * nothing is subtracted and the error is reported instead.
 */
package com.pelrovan.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ClickHandler;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.util.HttpMethod;
import com.pelrovan.util.ReportStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the views and clicks that ReportStore counted and clears the counts the service took.
 */
public class StatisticsTask extends AsyncTask<Void, Void, Void> {
	Context context;

	public StatisticsTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		SharedPreferences views = context.getSharedPreferences(ReportStore.VIEWS, Context.MODE_PRIVATE);
		SharedPreferences clicks = context.getSharedPreferences(ReportStore.CLICKS, Context.MODE_PRIVATE);
		// These snapshots are what gets sent, and later exactly what gets subtracted.
		Map<String, ?> sentViews = views.getAll();
		Map<String, ?> sentClicks = clicks.getAll();
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("packageName", context.getPackageName()));
		params.add(new Pair<String, String>("token_identity", AdUtils.identity));
		params.add(new Pair<String, String>("views", join(sentViews)));
		params.add(new Pair<String, String>("clicks", join(sentClicks)));
		try {
			new ClickHandler().request(HttpMethod.POST, AdUtils.webServiceBase + AdUtils.getWebServiceChooser(context)
					+ AdUtils.servicePath + "statistics/", new ArrayList<Pair<String, String>>(), params);
			// Reached only when request did not throw, so a failed send keeps every count for a
			// later run.
			subtract(views, sentViews);
			subtract(clicks, sentClicks);
		} catch (Exception e) {
			ErrorReporter.send(context, "statistics webservice", e, "Offline");
		}
		return null;
	}

	private static String join(Map<String, ?> counts) {
		StringBuilder joined = new StringBuilder();
		// Entries come out in map iteration order, not a fixed one: {a=3, b=1} may become
		// "a:3,b:1" or "b:1,a:3"; an empty store gives "".
		for (Map.Entry<String, ?> count : counts.entrySet()) {
			if (joined.length() > 0)
				joined.append(',');
			joined.append(count.getKey()).append(':').append(count.getValue());
		}
		return joined.toString();
	}

	/** Takes away what was sent, so that counts stored meanwhile stay for the next time. */
	private static void subtract(SharedPreferences store, Map<String, ?> sent) {
		synchronized (ReportStore.class) {
			SharedPreferences.Editor editor = store.edit();
			for (Map.Entry<String, ?> count : sent.entrySet()) {
				// The cast relies on the stores holding ints, as ReportStore writes them; e.g.
				// stored 5 and sent 3 leaves 2, while stored 3 and sent 3 removes the key.
				int left = store.getInt(count.getKey(), 0) - (Integer) count.getValue();
				if (left > 0)
					editor.putInt(count.getKey(), left);
				else
					editor.remove(count.getKey());
			}
			editor.commit();
		}
	}
}
