package com.pelrovan.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the installed market apps and sends market links to the first of them.
 */
public class AdRedirector {
	List<String> markets = new ArrayList<String>();

	public String loadMarkets(Context context) {
		markets.clear();
		StringBuilder joined = new StringBuilder();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="));
			for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
				String name = info.activityInfo.packageName;
				if (markets.contains(name))
					continue;
				markets.add(name);
				if (joined.length() > 0)
					joined.append(',');
				joined.append(name);
			}
		} catch (Exception e) {
		}
		return joined.toString();
	}

	public String resolveUrl(Intent[] intents, String url) {
		url = url.trim();
		// Changes the caller's first intent in place and returns the trimmed url.
		if (url.startsWith("market://") && !markets.isEmpty())
			intents[0].setPackage(markets.get(0));
		return url;
	}
}
