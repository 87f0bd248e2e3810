package com.pelrovan.splash;

import android.content.Context;

import com.pelrovan.admob.click.offline.PersistentCounter;

/**
 * Chooses the splash ad to show among those that AdConfigLoader read.
 */
public class AdSelector {
	final Context context;

	public AdSelector(Context context) {
		this.context = context;
	}

	/**
	 * @return the index of the ad whose package is not installed, that was shown fewer times than its
	 * frequency and least of all (the first on a tie), or -1 when there is none
	 */
	public int selectAdIndex() {
		int selected = -1;
		int fewest = Integer.MAX_VALUE;
		for (int i = 0; i < AdConfigLoader.adIds.size(); i++) {
			String packageName = AdConfigLoader.packages.get(i);
			if (!packageName.equals("") && isInstalled(packageName))
				continue;
			int shown = new PersistentCounter(context, AdConfigLoader.adIds.get(i)).getCount();
			try {
				if (shown >= Integer.parseInt(AdConfigLoader.frequencies.get(i).trim()))
					continue;
			} catch (NumberFormatException e) {
				// an empty or non-numeric frequency sets no cap
			}
			if (shown < fewest) {
				fewest = shown;
				selected = i;
			}
		}
		return selected;
	}

	boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
