package com.pelrovan.list;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds the online list ads that OnlineListLoader fetched, one entry per ad in each list.
 */
public class OnlineAds {
	public static Context context;
	// true when the list has a provider link
	public static Boolean hasProvider = false;

	public static ArrayList<String> adIds = new ArrayList<String>(); // adID
	public static ArrayList<String> titles = new ArrayList<String>(); // title
	public static ArrayList<String> descriptions = new ArrayList<String>(); // message
	public static ArrayList<String> dialogTitles = new ArrayList<String>(); // the dialog's title
	public static ArrayList<String> dialogMessages = new ArrayList<String>(); // the dialog's message
	public static ArrayList<String> imageUrls = new ArrayList<String>(); // icon url
	public static ArrayList<String> adImageUrls = new ArrayList<String>(); // image url
	public static ArrayList<String> intentTypes = new ArrayList<String>(); // intentType
	public static ArrayList<String> intents = new ArrayList<String>(); // intent
	public static ArrayList<String> defaultTexts = new ArrayList<String>(); // defualt_text
	public static ArrayList<String> packageNames = new ArrayList<String>(); // package
	public static ArrayList<String> toasts = new ArrayList<String>(); // toast
	public static ArrayList<Boolean> hasDialog = new ArrayList<Boolean>(); // the ad has a dialog
	public static ArrayList<String> dialogYesTexts = new ArrayList<String>(); // dialog_yes
	public static ArrayList<String> dialogNoTexts = new ArrayList<String>(); // dialog_no
	public static ArrayList<String> dialogImageUrls = new ArrayList<String>(); // the dialog's image
	public static ArrayList<String> dialogLinks = new ArrayList<String>(); // the dialog's link
	public static ArrayList<String> dialogExtras = new ArrayList<String>(); // the dialog's extra
	// download state: "0" none, "1" downloading, "2" downloaded, "3" installed, "4" failed
	public static ArrayList<String> statuses = new ArrayList<String>();

	public OnlineAds(Context context) {
		OnlineAds.context = context;
	}

	public static void initialize() {
		adIds.clear();
		titles.clear();
		descriptions.clear();
		dialogTitles.clear();
		dialogMessages.clear();
		imageUrls.clear();
		adImageUrls.clear();
		intentTypes.clear();
		intents.clear();
		defaultTexts.clear();
		packageNames.clear();
		toasts.clear();
		hasDialog.clear();
		dialogYesTexts.clear();
		dialogNoTexts.clear();
		dialogImageUrls.clear();
		dialogLinks.clear();
		dialogExtras.clear();
		statuses.clear();
	}
}
