package com.pelrovan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the views and clicks of offline ads per ad id until StatisticsTask sends them.
 */
public class ReportStore {
	public static final String VIEWS = "pelrovan_offline_views";
	public static final String CLICKS = "pelrovan_offline_clicks";
	Context context;

	public ReportStore(Context context) {
		this.context = context;
	}

	public void storeDisplay(String id) {
		increment(context, VIEWS, id);
	}

	public void storeClick(String id) {
		increment(context, CLICKS, id);
	}

	/** Locks the class, as StatisticsTask does when it takes the counts away. */
	private static synchronized void increment(Context context, String store, String id) {
		SharedPreferences preferences = context.getSharedPreferences(store, Context.MODE_PRIVATE);
		preferences.edit().putInt(id, preferences.getInt(id, 0) + 1).commit();
	}
}
