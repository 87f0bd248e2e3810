/*
 * The constructor fills static fields, so each new instance overwrites values that all readers
 * share. It picks the newest last-known fix among enabled providers and geocodes its first address
 * into city, state and country. It then splits the network operator into mcc and mnc and reads the
 * GSM cell id and area code. Each stage catches its own exceptions, so a missing permission
 * empties only that stage's fields.
 */
package com.pelrovan.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;
import java.util.Locale;

/**
 * Reads where the device is: its last known location, the place found for it, its cell and its
 * operator. Each value is "" when unknown or not permitted.
 */
public class LocationInfo {
	public static String latitude = "";
	public static String longitude = "";
	public static String city = "";
	public static String state = "";
	public static String country = "";
	public static String cid = "";
	public static String lac = "";
	public static String mcc = "";
	public static String mnc = "";

	public LocationInfo(Context context) {
		// Cleared first so nothing from an earlier construction survives a failed stage.
		latitude = longitude = city = state = country = cid = lac = mcc = mnc = "";
		Location location = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				// The newest fix wins: a provider fix at time 200 replaces one at time 100.
				if (last != null && (location == null || last.getTime() > location.getTime()))
					location = last;
			}
		} catch (Exception e) {
			location = null;
		}
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					city = address.getLocality() == null ? "" : address.getLocality();
					state = address.getAdminArea() == null ? "" : address.getAdminArea();
					country = address.getCountryName() == null ? "" : address.getCountryName();
				}
			} catch (Exception e) {
			}
		}
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephony.getNetworkOperator();
			// More than three characters are needed so mnc is not empty: "12345" gives mcc "123"
			// and mnc "45".
			if (operator != null && operator.length() > 3) {
				mcc = operator.substring(0, 3);
				mnc = operator.substring(3);
			}
			// Non-GSM cell locations leave cid and lac at "".
			if (telephony.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation cell = (GsmCellLocation) telephony.getCellLocation();
				cid = String.valueOf(cell.getCid());
				lac = String.valueOf(cell.getLac());
			}
		} catch (Exception e) {
		}
	}
}
