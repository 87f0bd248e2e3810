package com.pelrovan.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a failure (where it happened, the exception text, the module) to the web service.
 */
public class ErrorReporter extends AsyncTask<String, Void, Void> {
	Context context;

	public ErrorReporter(Context context) {
		this.context = context;
	}

	/** Reports the failure in the background, on the thread pool where there is one. */
	public static void send(Context context, String where, Exception e, String module) {
		ErrorReporter errorReporter = new ErrorReporter(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, where, e.toString(), module);
		else
			errorReporter.execute(where, e.toString(), module);
	}

	@Override
	protected Void doInBackground(String... strings) {
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("packageName", context.getPackageName()));
		params.add(new Pair<String, String>("token_identity", AdUtils.identity));
		params.add(new Pair<String, String>("where", strings[0]));
		params.add(new Pair<String, String>("error", strings[1]));
		params.add(new Pair<String, String>("module", strings[2]));
		try {
			new ClickHandler().request(HttpMethod.POST, AdUtils.webServiceBase + AdUtils.getWebServiceChooser(context)
					+ AdUtils.servicePath + "error/", new ArrayList<Pair<String, String>>(), params);
		} catch (Exception e) {
			// a failed report is not reported again
		}
		return null;
	}
}
