package com.pelrovan.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The serial number of the SIM, "" when it may not be read.
 */
public class SimSerialProvider {
	Context context;

	public SimSerialProvider(Context context) {
		this.context = context;
	}

	public String getSecondaryId() {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
