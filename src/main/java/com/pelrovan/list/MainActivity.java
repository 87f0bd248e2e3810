/*
 * Shows a list of ads and handles taps on them, built entirely in code. An intent extra picks the
 * source: the parallel lists in OnlineAds for the online list, or those in AppData for the offline
 * one, always read at the same index. Showing the list records views, online through one
 * VisitReportTask per ad and offline through ReportStore. A tap records a click and then, by the
 * ad's type, opens a dialog, viewer, dialer, SMS, mail, editor, app or a download. Download
 * progress is kept as status strings in OnlineAds.statuses, and onResume updates these for apps
 * installed while the activity was away.
 */
package com.pelrovan.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.list.offline.AppData;
import com.pelrovan.util.AdRedirector;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.util.ReportStore;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {
	String identity = "";
	/**
	 * Set to "Click" in sendOnlineclickmessage and to "View" in sendOnlinedisplayallmessage, each
	 * time just before VisitReportTasks are created with this activity.
	 */
	String View_Click = "View";
	OnlineAdapter adapter;
	LruCache mMemoryCache;
	/**
	 * Static, so it holds the last screen density read in onCreate; onCreate divides by it to turn
	 * a pixel size into a text size.
	 */
	static float density = 1;
	AdRedirector markets;
	/**
	 * The intent default is also true, so a launch without the extra shows the offline list.
	 */
	Boolean Offline_List = true;
	ReportStore report_store;
	/**
	 * One Boolean per online ad, at the same index as OnlineAds.adIds; a tap on an ad whose
	 * download status is "1" sets its entry to true.
	 */
	ArrayList cancel = new ArrayList();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = getResources().getDisplayMetrics().density;
		markets = new AdRedirector();
		markets.loadMarkets(getApplicationContext());		
		// getStringExtra gives null when the extra is absent.
		identity = this.getIntent().getStringExtra("identity");	
		Offline_List = this.getIntent().getBooleanExtra("Offline_List", true);
		
		if (Offline_List) //if it is an Offline List
		{
			AppData.reset();
		}
		report_store = new ReportStore(getApplicationContext());
		 DisplayMetrics metrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		    int realW,realH;
		    realW =  getResources().getDisplayMetrics().widthPixels;
		    realH = getResources().getDisplayMetrics().heightPixels;
		    // realH becomes the shorter side, so sizes match in portrait and landscape; for
		    // 720x1280, realH is 720.
		    if (realW  < realH)  realH = realW;//phone
		    LayoutParams layoutParams_matchparent = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		    LayoutParams params_VisitText = new LayoutParams(
					LayoutParams.WRAP_CONTENT, 30);
					params_VisitText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params_VisitText.setMargins(20, 0, 0, 0);
		    TextView visitText = new TextView(getApplicationContext());
			visitText.setLayoutParams(params_VisitText);
			visitText.setText(AdUtils.listProviderTitle);
			visitText.setTextColor(Color.parseColor("#b2cb3b"));
		RelativeLayout mainLayout = new RelativeLayout(this);
		LinearLayout lay = new LinearLayout(this);
		ListView listView = new ListView(this);
		listView.setLayoutParams(layoutParams_matchparent);
		lay.setBackgroundColor(Color.parseColor("#e5e5e5"));
		lay.setGravity(Gravity.CENTER);
		mainLayout.setBackgroundColor(Color.parseColor("#e5e5e5"));
		mainLayout.setGravity(Gravity.CENTER);
		listView.setBackgroundColor(Color.parseColor("#e5e5e5"));
		listView.setDivider(new ColorDrawable(Color.parseColor("#e5e5e5")));
		// Multiplying before the integer division keeps precision: 720*4/100 = 28 px, where
		// 720*(4/100) would give 0.
		listView.setDividerHeight(realH *4/100);
		RelativeLayout.LayoutParams myLayoutParameter = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lay.setGravity(Gravity.CENTER);
		lay.setPadding(realH *4/100, 10, realH *4/100, 30);
		lay.setOrientation(LinearLayout.VERTICAL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lay.setLayoutParams(params);
		// Reads the theme's default list selector from listViewStyle. The TypedArray must be
		// recycled once the drawable has been taken.
		TypedArray a = obtainStyledAttributes(null,
				new int[] { android.R.attr.listSelector }, android.R.attr.listViewStyle, 0);
		Drawable listSelector = a.getDrawable(0);
		a.recycle();
		listView.setSelector(listSelector);
		TextView t;
		t = new TextView(getApplicationContext());
		LayoutParams params_t = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		t.setGravity(Gravity.CENTER);
		params_t.addRule(RelativeLayout.CENTER_IN_PARENT);
		t.setTextColor(Color.parseColor("#333333"));
		// 6*realH/100 is integer pixels and dividing by density turns it into the sp unit
		// setTextSize expects: 720 px at density 2.0 gives 43/2.0 = 21.5.
		t.setTextSize(6 *realH /100/density);
		// The default message covers a failed connection; it is replaced when AppData.listEmpty is
		// true.
		t.setText("ارتباط با سرور میسر نشد. لطفا اینترنت دستگاه را بررسی نمایید");
		if (AppData.listEmpty){
		t.setText("در حال حاضر این لیست خالی است، لطفا بعدا امتحان کنید.");
		}
			// If the asset font can't be loaded, the default typeface stays.
			try {
				Typeface tf = Typeface.createFromAsset(getAssets(),
						"Font.ttf");
				t.setTypeface(tf);
			} catch (Exception e) {
			}	
		t.setLayoutParams(params_t);
		ImageView img = new ImageView(getApplicationContext());
		LayoutParams params_img = new LayoutParams(
				50, 50);
		params_img.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setImageResource(android.R.drawable.spinner_background);
		img.setLayoutParams(params_img);
		visitText.setOnClickListener(new VisitClickListener(this));
		t.setOnClickListener(new ListButtonClickListener(this));
 		// Fills cancel to the size of OnlineAds.adIds so the later cancel.set(index, …) calls in
 		// start_Online_intent have an entry to replace.
 		for (int i = 0; i < OnlineAds.adIds.size(); i++){
			cancel.add(false);
		}
 		// Offline with ids present shows the list; offline and empty, or online with no titles,
 		// shows only the message; online with titles shows the list plus the provider text and
 		// sends view reports. For example, online with zero titles shows the message.
 		if ((Offline_List) || (OnlineAds.titles.size() == 0) ) { //if connection problem
 			if ((Offline_List) && (!AppData.listEmpty) && (AppData.ids.size()!=0)){
 				storeOfflineDisplay();
 				lay.addView(listView,-1, -1);
 				mainLayout.addView(lay);
 			} else {mainLayout.addView(t, -1, -1);}
	} else{ //if there was no problem
		//add Display
		sendOnlinedisplayallmessage();
		lay.addView(listView,-1, -1);
		mainLayout.addView(lay);
		mainLayout.addView(visitText);
	}
		// An adapter is set even when only the message is shown. The adapter field is set only for
		// the online list, so it stays null offline.
		if (!Offline_List) {
			adapter = new OnlineAdapter(this, this);
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(new AppListAdapter(this,this));
		}
		listView.setOnItemClickListener(new ItemClickListener(this));
		setContentView(mainLayout);
	}
	 
	/**
	 * Stores the click and shows its toast before anything else, then reads every AppData list at
	 * position. A dialog ad hands all fields to AdDialog; otherwise the action type picks the
	 * intent. Any exception, such as an index past a list's end, is caught and sent to
	 * ErrorReporter.
	 */
	final void start_Offline_intent(int position) {
		
		// start Offline intents
		 storeOfflineclick(position);
		 // markets is rebuilt and reloaded on every offline tap, as in onCreate.
		 markets = new AdRedirector();
		 markets.loadMarkets(getApplicationContext());
		 Boolean dialog = false;
		String id = AppData.ids.get(position);
		String type = AppData.actions.get(position);
		String phone = AppData.data.get(position);
		String inputText = AppData.bodies.get(position);
		try{
			dialog = AppData.isDialog.get(position);
			if (dialog){
				AdDialog myDialog = new AdDialog(this,AppData.ids.get(position), AppData.title.get(position)
						,AppData.message.get(position),AppData.positiveText.get(position),AppData.negativeText.get(position)
						,AppData.imageUrl.get(position), AppData.linkUrl.get(position)
						,AppData.extra.get(position)
						,AppData.data.get(position), AppData.actions.get(position),identity,AppData.bodies.get(position));
				myDialog.show();
			} else {


				if (type.equals("view")) {
					Intent[] myIntent = {new Intent(Intent.ACTION_VIEW)};
					myIntent[0].setData(Uri.parse(markets.resolveUrl(myIntent,phone)));
					// An empty link returns only after the click has been stored and resolveUrl
					// has run.
					if (phone.equals(""))
						return;
					// NEW_TASK is needed because the start goes through the application context,
					// which is not an Activity.
					myIntent[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(myIntent[0]);
					return;
				}
				if (type.equals("call")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
					return;
				}
				if (type.equals("sms")) {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.putExtra("address", phone);
					sendIntent.putExtra("sms_body", inputText);
					sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(sendIntent);
					return;
				}
				if (type.equals("email")) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/html");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{phone});
					try {
						// The text before the separator becomes the subject and the text after it
						// the body: "Hi<sep>Text" gives "Hi" and "Text". With no separator,
						// body[1] throws and both are blanked.
						String[] body = inputText.split(AdUtils.separator);
						intent.putExtra(Intent.EXTRA_SUBJECT, body[0]);
						intent.putExtra(Intent.EXTRA_TEXT, body[1]);
					} catch (Exception e) {
						intent.putExtra(Intent.EXTRA_SUBJECT, "");
						intent.putExtra(Intent.EXTRA_TEXT, "");
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent mailer = Intent.createChooser(intent, "Send Email");
					mailer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(mailer);
					return;
				}
				if (type.equals("edit")) {
					Intent i = new Intent(Intent.ACTION_EDIT);
					i.setData(Uri.parse(phone));
					if (phone.equals(""))
						return;
					// the package name follows the last "="
					if (!isAppInstalled(phone.substring(phone.lastIndexOf("=") + 1))) {
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(i);
					}
					return;
				}
				if (type.equals("app")) {
					// If no launch intent exists for the package, the exception from starting it
					// is caught below and reported.
					Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(phone);
					getApplicationContext().startActivity(launchIntent);
					return;
				}
			}
		} catch (Exception e) {
			ErrorReporter.send(this, "offline list click", e, "Offline_List");
		}
		
	}
	/**
	 * Installed means getApplicationInfo returns without NameNotFoundException.
	 */
	public boolean isAppInstalled(String packageName) {
	    PackageManager pm = getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getApplicationInfo(packageName, 0);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	/**
	 * Sends the click report first, then reads the OnlineAds lists at index. Starts go through the
	 * activity itself, so no NEW_TASK flag is set here. Any exception is sent to ErrorReporter.
	 */
	final void start_Online_intent(int index) { 
		sendOnlineclickmessage(index);
		try{
			if (OnlineAds.hasDialog.get(index)){
				AdDialog myDialog = new AdDialog(this,OnlineAds.adIds.get(index), OnlineAds.dialogTitles.get(index),
						OnlineAds.dialogMessages.get(index),OnlineAds.dialogYesTexts.get(index)
						,OnlineAds.dialogNoTexts.get(index),OnlineAds.dialogImageUrls.get(index)
						,OnlineAds.dialogLinks.get(index),OnlineAds.dialogExtras.get(index)
						,OnlineAds.intents.get(index),OnlineAds.intentTypes.get(index)
						,identity,OnlineAds.defaultTexts.get(index));
				myDialog.show();
			} else {
				// A type that matches no case does nothing beyond the click report already sent.
				switch (OnlineAds.intentTypes.get(index)) {
				case "view":
					Intent[] myIntent = {new Intent(Intent.ACTION_VIEW)};
				myIntent[0].setData(Uri.parse(markets.resolveUrl(myIntent,OnlineAds.intents.get(index))));
				startActivity(myIntent[0]);
				return;
				case "call":
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("tel:" + OnlineAds.intents.get(index)));
					startActivity(intent);
				return;
				case "video":
					Intent videointent = new Intent(Intent.ACTION_VIEW);
					videointent.setDataAndType(
							Uri.parse(OnlineAds.intents.get(index)), "video/*");
					startActivity(videointent); 
				return;

				case "sms":
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.setType("vnd.android-dir/mms-sms");
					sendIntent.putExtra("address", OnlineAds.intents.get(index));
					sendIntent.putExtra("sms_body",OnlineAds.defaultTexts.get(index));
					startActivity(sendIntent);
				return;
				
				case "email":
					final Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html"); 
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { OnlineAds.intents.get(index)});
					try {
					String[] body_mail = OnlineAds.defaultTexts.get(index).split(AdUtils.separator);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, body_mail[0]);
					emailIntent.putExtra(Intent.EXTRA_TEXT, body_mail[1]);
					} catch (Exception E)
					{emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "");}
					startActivity(Intent
							.createChooser(emailIntent, "Send Email"));
				return;

				case "edit":
					Intent i = new Intent(Intent.ACTION_EDIT);
					i.setData(Uri.parse(OnlineAds.intents.get(index)));
					// The empty check comes after setData but before the start, so an empty link
					// only returns.
					if ("".equals(OnlineAds.intents.get(index))) return;
					startActivity(i);
				return;
				// Status state machine: "0" or "4" starts a download, sets "1" and clears the
				// cancel flag. "1" sets the cancel flag and goes back to "0". "3" launches the
				// installed app. "2" opens the downloaded package with the installer and schedules
				// an install check. The list is refreshed in every case.
				case "download_install":
					final DownloadTask downloadTask = new DownloadTask(this);
					downloadTask.setContext(this);
					if (OnlineAds.statuses.get(index).equals("0")
							|| OnlineAds.statuses.get(index).equals("4")){
						OnlineAds.statuses.set(index,"1");
						cancel.set(index,false);
						// DownloadTask gets the URL and the index as text.
						String[] params = {OnlineAds.intents.get(index),index+""};
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
						} else {
							downloadTask.execute(params);
						}
					} else if (OnlineAds.statuses.get(index).equals("1")){
						cancel.set(index,true);
						OnlineAds.statuses.set(index, "0");
					} else if (OnlineAds.statuses.get(index).equals("3")){
						try{
							Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(OnlineAds.packageNames.get(index));
						    startActivity(LaunchIntent);
						} catch (Exception e){
						}
					}
					else if (OnlineAds.statuses.get(index).equals("2")){
						try{
							Intent guide = new Intent(Intent.ACTION_VIEW);
							// The package file is expected at a fixed download folder, named by
							// the ad id plus ".apk".
							guide.setDataAndType(Uri.fromFile(new File("/mnt/sdcard/Download/"+OnlineAds.adIds.get(index)+".apk"))
							, "application/vnd.android.package-archive");
							guide.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(guide);
							check_send_install_report(index);
							}catch (Exception ez){
								ErrorReporter.send(this, "opening the installer", ez, "AppList");
							}
					}
					// Uses the adapter field, which onCreate sets only for the online list, so
					// rows show the new status.
					adapter.notifyDataSetChanged();
				return;
			}
			}
		}catch (Exception e) {
			ErrorReporter.send(this, "online list click", e, "AppList");
		}
	}	
	/**
	 * Does nothing for the offline list, and starts the provider link only when
	 * OnlineAds.hasProvider is true.
	 */
	final void goToVisitsaz() {
		// open the visit link if it wasn't Offline list
		if (Offline_List)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(AdUtils.listProviderLink));
		if (OnlineAds.hasProvider)
			startActivity(intent);
	}

	// send reports    
	private void sendOnlineclickmessage(int index) {
		// Shows the ad's toast and sends one report for the tapped index on the thread pool.
		View_Click = "Click";
		AdUtils.showToast(getApplicationContext(), OnlineAds.toasts.get(index));
		VisitReportTask mytask = new VisitReportTask(this,index);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			mytask.execute(new Void[0]);
		}
	}
	/**
	 * Offline clicks are stored locally by ad id rather than sent, after the ad's toast is shown.
	 */
	private void storeOfflineclick(int index){
		AdUtils.showToast(getApplicationContext(), AppData.clickReports.get(index));
		report_store.storeClick(AppData.ids.get(index));
	}
	/**
	 * Records one display for every offline ad in a single pass when the list is shown.
	 */
	private void storeOfflineDisplay(){
		for (int i=0; i<AppData.ids.size();i++){
			report_store.storeDisplay(AppData.ids.get(i));
		}
	}
	/**
	 * Starts one view report per online ad, all on the shared thread pool.
	 */
	private void sendOnlinedisplayallmessage() {
		View_Click = "View";
		for (int i=0;i<OnlineAds.adIds.size();i++){
			VisitReportTask mytask = new VisitReportTask(this,i);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				mytask.execute(new Void[0]);
			}
		}
	}

	// get network types 
	public String get_network(Context context) {
		// Maps the TelephonyManager network code to a label; any code not listed returns "".
		int network;
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		network = mTelephonyManager.getNetworkType();
		String typeName = "";
		switch (network) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
			typeName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			typeName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			typeName = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			typeName = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			typeName = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			typeName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			typeName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			typeName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			typeName = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			typeName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			typeName = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			typeName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			typeName = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			typeName = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			typeName = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			typeName = "Unknown";
			break;
		}
		return typeName;
	}
	// checks the install result after a delay
	public void check_send_install_report(final int index) {
		// The Handler uses the calling thread's looper and runs the check 10 000 ms later, after
		// the installer has been opened.
		Handler handler = new Handler();
		Runnable r = new InstalledCheckRunnable(this, index);
				handler.postDelayed(r, 10000);
	}
	
	/**
	 * Logs the result code and passes it with the ad index to an AdReportTask.
	 */
	void install_result(String result, int index) {
		 	
			Log.d("install_res", " code = " + result);
	
			AdReportTask mytask = new AdReportTask(this,getApplicationContext(),index);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mytask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{result});
			} else {
				mytask.execute(new String[]{result});
			}
	}
	
	final boolean checkWriteExternalPermission()   {
	    String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
	    // True only when the permission is granted to the caller or to this app.
	    int res = getApplicationContext().checkCallingOrSelfPermission(permission);
	    return (res == PackageManager.PERMISSION_GRANTED);
	}
	@Override
	protected void onPause() {
		super.onPause();
		 
	}
	@Override
	protected void onResume() {
		// Runs before super.onResume, so statuses are already updated when the list comes back
		// into view, e.g. after returning from the installer.
		checkForNewInstalledApps();
		super.onResume();
	}
	private void checkForNewInstalledApps(){
		Boolean change = false;
		// Loops over statuses and reads intentTypes and packageNames at the same index. Each
		// download_install ad whose package is now present becomes "3", so its next tap launches
		// it.
		for (int i=0;i<OnlineAds.statuses.size();i++){
			if (OnlineAds.intentTypes.get(i).equals("download_install")
					&& isAppInstalled(OnlineAds.packageNames.get(i)) ){
				change = true;
				OnlineAds.statuses.set(i,"3");
			}
		}
		// Refreshes only when a status changed, and never for the offline list, whose adapter
		// field is null.
		if (change && adapter != null){
			adapter.notifyDataSetChanged();
		}
		
	}
}
