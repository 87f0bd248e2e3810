package com.pelrovan.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The advertising id that the system keeps in its secure settings, "" when there is none.
 */
public class AdIdProvider {
	Context context;

	public AdIdProvider(Context context) {
		this.context = context;
	}

	public String getAdvertisingId() {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
