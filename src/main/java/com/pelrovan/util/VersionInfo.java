/*
 * Static helpers that read the display metrics and the host package info. The version getters
 * return "" when the package info can't be read.
 */
package com.pelrovan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;

/**
 * The screen size and the version of the host package.
 */
public class VersionInfo {

	public static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width comes first in the current orientation, e.g. "1080x1920".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Shared by both version getters; any lookup failure becomes null.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
