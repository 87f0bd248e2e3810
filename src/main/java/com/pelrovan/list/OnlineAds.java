package com.pelrovan.list;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds the online list ads that OnlineListLoader fetched, one entry per ad in each list.
 */
public class OnlineAds {
	public static Context appVersion;
	// true when the list has a provider link
	public static Boolean webServiceBase = false;

	public static ArrayList<String> releaseDate = new ArrayList<String>(); // adID
	public static ArrayList<String> networkTypeCode = new ArrayList<String>(); // title
	public static ArrayList<String> descriptions = new ArrayList<String>(); // message
	public static ArrayList<String> adPath = new ArrayList<String>(); // the dialog's title
	public static ArrayList<String> identity = new ArrayList<String>(); // the dialog's message
	public static ArrayList<String> imageUrls = new ArrayList<String>(); // icon url
	public static ArrayList<String> stringSlot = new ArrayList<String>(); // image url
	public static ArrayList<String> chooserUrl = new ArrayList<String>(); // intentType
	public static ArrayList<String> networkOperatorName = new ArrayList<String>(); // intent
	public static ArrayList<String> videoXmlFileName = new ArrayList<String>(); // defualt_text
	public static ArrayList<String> videoFolder = new ArrayList<String>(); // package
	public static ArrayList<String> separator = new ArrayList<String>(); // toast
	public static ArrayList<Boolean> servicePath = new ArrayList<Boolean>(); // the ad has a dialog
	public static ArrayList<String> typeImage = new ArrayList<String>(); // dialog_yes
	public static ArrayList<String> typeWebview = new ArrayList<String>(); // dialog_no
	public static ArrayList<String> typeWebviewStayIn = new ArrayList<String>(); // the dialog's image
	public static ArrayList<String> typeWebviewGoOut = new ArrayList<String>(); // the dialog's link
	public static ArrayList<String> typePopup = new ArrayList<String>(); // the dialog's extra
	// download state: "0" none, "1" downloading, "2" downloaded, "3" installed, "4" failed
	public static ArrayList<String> typeForceClose = new ArrayList<String>();

	public OnlineAds(Context context) {
		appVersion = context;
	}

	public static void initialize() {
		releaseDate.clear();
		networkTypeCode.clear();
		descriptions.clear();
		adPath.clear();
		identity.clear();
		imageUrls.clear();
		stringSlot.clear();
		chooserUrl.clear();
		networkOperatorName.clear();
		videoXmlFileName.clear();
		videoFolder.clear();
		separator.clear();
		servicePath.clear();
		typeImage.clear();
		typeWebview.clear();
		typeWebviewStayIn.clear();
		typeWebviewGoOut.clear();
		typePopup.clear();
		typeForceClose.clear();
	}
}
