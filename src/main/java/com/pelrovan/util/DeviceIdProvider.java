package com.pelrovan.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The device id of the phone, "" when it may not be read.
 */
public class DeviceIdProvider {
	Context context;

	public DeviceIdProvider(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
