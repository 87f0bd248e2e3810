/*
 * Static constants and helpers shared across the SDK. The constants cover the SDK version string,
 * the pieces of the ad server URL, ad type names, subpaths under the app files directory for
 * offline content, colours, and the separator for offline default texts. The helpers read device
 * and app state: permission checks, telephony operator and network type, the server chooser
 * resource, and install date. ClickView reads most of these to build its request URL and writes
 * identity from its XML attribute, so the static fields act as process-wide shared state.
 */
package com.pelrovan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class contains the methods which we reuse in the project
 *
 */

public class AdUtils{

	// banner server data
	public static String appVersion = "2.36";
	public static String releaseDate = "95_09_23";
	public static String offlineProviderTitle = "";
	public static String offlineProviderLink = "";
	public static String simOperatorCode = "";
	public static String networkTypeCode = "";
	public static String listProviderTitle = "";
	public static String listProviderLink = "";
	public static String videoFolder = "/mnt/sdcard/@Video/";
	public static String videoXmlFileName = "AVxml.txt";
	
	/**
	 * Separates the subject from the body in an offline entry's default text, as split in
	 * ClickView.goToLanding.
	 */
	public static String separator = "##";
	
	public static String webServiceBase = "http://webservice";
	public static String servicePath = ".adnetwork.example/ads.svc/";
	public static String adPath = ".adnetwork.example/ad.aspx";
	
	/**
	 * Written by ClickView's constructors from the view's "identity" attribute.
	 */
	public static String identity = "";
	
	public static String typeImage = "image";
	public static String typeWebview = "webview";
	public static String typeWebviewStayIn = "webview_with_button_stay_in";
	public static String typeWebviewGoOut = "webview_with_button_go_out";
	public static String typePopup = "popup";
	public static String typeForceClose = "forceclose";
	public static String typeNotiQueue = "noti_queue";
	public static String typeBanner = "banner";
	public static String typeList = "list";
	public static String typeSplash = "splash";
	
	public static String offlineAdXmlPath = "/offline_ad_xml";
	
	public static String offlineAdXmlFileName = "xml.xml";
	
	/**
	 * The offline subpaths are appended to the app files directory, e.g. getFilesDir() +
	 * "/OfflineBanner" for banner images.
	 */
	public static String offlineBannerPath = "/OfflineBanner";
	public static String notiAdPath = "/noti_ad";
	public static String offlineListPath = "/OfflineList";
	public static String offlineSplashPath = "/OfflineSplash";
	
	// SETTINGS MESSAGES 
	public static String toastSentMessage = "پیام با موفقیت ارسال شد";
	
	// UI VALUES
	public static String grayColor = "#E5E5E5";
	public static String blackColor = "#000000";
	public static String blueColor = "#0F6AC7";
	public static String shadowColor = "#80000000";
	
	// OTHER VALUES
	public static int maxCount = 10;
	
	/**
	 * Looks up a string resource named "webservice_chooser" in the host app's package. If it is
	 * missing, getIdentifier returns 0, getString throws, and the chooser is empty.
	 */
	public static String getWebServiceChooser(Context context){
		String chooser = "";
		try{
			chooser = context.getString(context.getResources().getIdentifier("webservice_chooser", "string", context.getPackageName()));
		}catch(Exception ex){
			chooser = "";
		}
		return chooser;
	}
	
	/**
	 * Checks through the application context; if the check itself throws, it reports the
	 * permission as granted.
	 */
	public static boolean hasStoragePermission(Context context){
		try{
			Context con = context.getApplicationContext();
			int c = con.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			if(c == PackageManager.PERMISSION_GRANTED){	
				return true;
			}
			return false;
		}catch(Exception ex){
			return true;
		}
	}
	
	
	/**
	 * Same pattern for SEND_SMS, with the same true result on exceptions.
	 */
	public static boolean hasSmsPermission(Context context){
		try{
			Context con = context.getApplicationContext();
			int c = con.checkCallingOrSelfPermission("android.permission.SEND_SMS");
			if(c == PackageManager.PERMISSION_GRANTED){	
				return true;
			}
			return false;
		}catch(Exception ex){
			return true;
		}
	}
	
	/**
	 * An empty message shows nothing; a null message throws NullPointerException at equals.
	 */
	public static void showToast(Context context, String message){
		if(message.equals(""))
			return;
		
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
	
	public static String getNetworkOperatorName(Context context){
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}
	
	/**
	 * Returns the SIM's MCC+MNC operator code from TelephonyManager.getSimOperator.
	 */
	public static String getSimOperatorCode(Context context){
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperator();
	}
	
	/**
	 * Same mapping as ClickView.getNetworkTypeName: types not listed give an empty string.
	 */
	public static String getNetworkTypeName(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String networkName = "";
		int networkType = manager.getNetworkType();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkName = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkName = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkName = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			networkName = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkName = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			networkName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			networkName = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			networkName = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			networkName = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			networkName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			networkName = "Unknown";
			break;

		default:
			break;
		}
		return networkName;
	}
	
	/**
	 * Formats the package's firstInstallTime as yyyy-MM-dd in the device's default time zone; if
	 * the package is not found, it returns an empty string.
	 */
	public static String getInstallDate(Context context){
		String installDate = "";
		try {
		    String TAG = "ZZTDATE";
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            Date date = new Date(packageInfo.firstInstallTime);
            Log.d(TAG, "Installed: " + date.toString());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            installDate = format.format(new Date(packageInfo.firstInstallTime));
            
            Log.d(TAG, "Installed: " + installDate);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }     
		
		return installDate;
	}
}
