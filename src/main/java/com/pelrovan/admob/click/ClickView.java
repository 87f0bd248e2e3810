/*
 * Shows a fixed-size banner ad inside a WebView, with a fallback to banners cached on the device.
 * Every constructor runs the same steps. It prepares the offline cache (downloads images when
 * online, reloads the saved XML when offline), starts the focus watcher thread, then calls
 * loadAdContent. Online, loadAdContent builds a request URL from device, network and app details
 * and hands it to BannerVisibilityTask. Offline, it picks the cached banner shown the fewest
 * times, renders its local image, and routes taps to goToLanding. If the chosen image file is
 * missing or empty, that entry is dropped and reloadHandler runs loadAdContent again on the
 * remaining entries. The static identity is shared by all instances and mirrored into
 * AdUtils.identity.
 */
package com.pelrovan.admob.click;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrovan.admob.click.offline.OfflineAdCache;
import com.pelrovan.admob.click.offline.OfflineImageDownloader;
import com.pelrovan.admob.click.offline.PersistentCounter;
import com.pelrovan.util.AdRedirector;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ClickHandler;
import com.pelrovan.util.ConnectivityChecker;
import com.pelrovan.util.DeviceIdProvider;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.util.ReportStore;
import com.pelrovan.util.SimSerialProvider;
import com.pelrovan.util.VersionInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClickView extends WebView {
	private Handler handler;
	/**
	 * Static, so the value read from the most recently constructed view's "identity" XML attribute
	 * applies to every instance; it is sent as the token query parameter.
	 */
	public static String identity;
	/**
	 * Reassigned with a fresh AdRedirector in loadAdContent and goToLanding before each use.
	 */
	AdRedirector redirector;
	public String token;
	/**
	 * Records offline banner displays through storeDisplay in showOfflineBanner.
	 */
	ReportStore tracker;
	
	protected Boolean    visible     = true;
	/**
	 * Started by every constructor; onWindowFocusChanged replaces it with a new thread once it has
	 * ended, because a finished Thread cannot be started again.
	 */
	protected BannerUpdateThread  focusWatcher      = new BannerUpdateThread(this);
	/**
	 * Set true at construction and on focus gain, false on focus loss.
	 */
	protected AtomicBoolean hasWindowFocus = new AtomicBoolean(false);
	
	/**
	 * Created on the constructing thread, so its messages run loadAdContent on that thread's
	 * looper.
	 */
	protected Handler reloadHandler = new ReloadHandler(this);
	
	Context appContext;
	AttributeSet attributes;
	
	/**
	 * Holds parallel lists in which the same index refers to the same banner in every list;
	 * removeOfflineEntry must remove from all of them to keep the indices aligned.
	 */
	OfflineAdCache offlineStore;
	String lastHtml = "";
	static int instanceCount = 0;
	
	/**
	 * Used for the app files directory, where offline banner images live, and for the version
	 * name.
	 */
	Context appContextHolder;
	
	static boolean pageLoadSucceeded = true;
	
	ClickHandler statusHandler;

	/**
	 * The steps match the other constructors; loadAdContent runs last because its offline branch
	 * reads offlineStore, which getOfflineThings creates.
	 */
	public ClickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.appContextHolder = context;
		tracker = new ReportStore(getContext());
		
		if(attrs !=null){
			identity = attrs.getAttributeValue(null, "identity");
			AdUtils.identity = identity;
		}
		getOfflineThings();
		appContext = context;
		attributes = attrs;

		hasWindowFocus.set(true);
		// The view starts hidden; the offline branch makes it visible only after a usable image
		// file is found.
		setVisibility(View.GONE);
		focusWatcher.start();
		loadAdContent();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ClickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		this.appContextHolder = context;
		tracker = new ReportStore(getContext());
		
		if(attrs !=null){
			identity = attrs.getAttributeValue(null, "identity");
			AdUtils.identity = identity;
		}
		getOfflineThings();
		appContext = context;
		attributes = attrs;

		hasWindowFocus.set(true);
		setVisibility(View.GONE);
		focusWatcher.start();
		loadAdContent();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ClickView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
		super(context, attrs, defStyleAttr, privateBrowsing);

		this.appContextHolder = context;
		tracker = new ReportStore(getContext());
		
		if(attrs !=null){
			identity = attrs.getAttributeValue(null, "identity");
			AdUtils.identity = identity;
		}
		getOfflineThings();
		appContext = context;
		attributes = attrs;

		hasWindowFocus.set(true);
		setVisibility(View.GONE);
		focusWatcher.start();
		loadAdContent();
	}

	public ClickView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.appContextHolder = context;
		tracker = new ReportStore(getContext());
		
		if(attrs !=null){
			identity = attrs.getAttributeValue(null, "identity");
			AdUtils.identity = identity;
		}
		getOfflineThings();
		appContext = context;
		attributes = attrs;

		hasWindowFocus.set(true);
		setVisibility(View.GONE);
		focusWatcher.start();
		loadAdContent();
	}

	/**
	 * Here the attributes field has not been assigned yet, so the identity block is skipped and
	 * the static identity keeps whatever an earlier instance set.
	 */
	public ClickView(Context context) {
		super(context);

		this.appContextHolder = context;
		tracker = new ReportStore(getContext());
		
		if(attributes !=null){
			identity = attributes.getAttributeValue(null, "identity");
			AdUtils.identity = identity;
		}
		getOfflineThings();
		appContext = context;
		attributes = null;

		hasWindowFocus.set(true);
		setVisibility(View.GONE);
		focusWatcher.start();
		loadAdContent();
	}
	
	/**
	 * Online, it starts the image download and leaves offlineStore empty. Offline, it rebuilds the
	 * in-memory lists from the saved XML so findNearestBanner has entries to choose from.
	 */
	private void getOfflineThings(){
		offlineStore = new OfflineAdCache(getContext());
		
		ConnectivityChecker checker = new ConnectivityChecker();
		if(checker.isOnline(getContext()) == true){
			OfflineImageDownloader imgDownloader = new OfflineImageDownloader(getContext(), 1);
			// On Honeycomb and later, executeOnExecutor runs the task on the thread pool instead
			// of the default serial executor, so it does not queue behind other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				imgDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				imgDownloader.execute();
		}
		else{
			// The lists are cleared first so that reloading from XML does not append duplicates.
			offlineStore.clearAll();
			offlineStore.loadFromXml();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void onChildViewAdded(View parent, View child) {
		super.onChildViewAdded(parent, child);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Called when the window focus changes.

		Log.d("zzt focuse state", hasFocus+"");

		// On focus gain, a watcher that is still alive is interrupted, which wakes it from any
		// sleep or wait; a dead watcher is replaced and started.
		if (hasFocus) {
			hasWindowFocus.set(true);
			if (!focusWatcher.isAlive()) {
				focusWatcher = new BannerUpdateThread(this);
				focusWatcher.start();
			} else {
				focusWatcher.interrupt();
			}
		} else {
			hasWindowFocus.set(false);
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onVisibilityChanged(View view, int visibility) {
		super.onVisibilityChanged(view, visibility);

		Log.d("zzt visibility state", visibility+"");
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// Called when the window visibility changes
		super.onWindowVisibilityChanged(visibility);

		// JavaScript is turned off whenever the window is not visible; only the online branch of
		// loadAdContent turns it back on.
		if (visibility != View.VISIBLE) {
			this.getSettings().setJavaScriptEnabled(false);
			super.getSettings().setJavaScriptEnabled(false);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onPause() {
		super.onPause();
		Log.d("pause zzt", "paused");
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
			ViewGroup.LayoutParams params = getLayoutParams();
			// Converts 320x48 dp to pixels, truncating with the cast: density 1.5 gives 480x72,
			// and density 2.0 gives 640x96.
			float scale = getContext().getResources().getDisplayMetrics().density;
			int widthPixels = (int) (320.0f * scale);
			int heightPixels = (int) (48.0f * scale);
			params.width = widthPixels;
			params.height = heightPixels;
			setMeasuredDimension(params.width, params.height);
			setLayoutParams(params);
		} catch (Exception e) {
			ErrorReporter rep = new ErrorReporter(getContext());
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				rep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, " onAttachedToWindow", e.toString(), "banner");
			else 
				rep.execute(" onAttachedToWindow", e.toString(), "banner");
			
			Log.e("Click Client", "Error while calling onAttachedToWindow()", e);
			getViewTreeObserver().addOnGlobalLayoutListener(new EmptyLayoutListener(this));
		}
	}
	
	/**
	 * Maps the telephony network type to a display name. "Unknown" is returned only for
	 * NETWORK_TYPE_UNKNOWN; any type not listed falls to default and yields an empty string.
	 */
	public String getNetworkTypeName(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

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
	 * Chooses between the online request and the offline cache on each call; reloadHandler calls
	 * it again after a broken offline entry is removed.
	 */
	final void loadAdContent() {
		ConnectivityChecker checker = new ConnectivityChecker();
		if(checker.isOnline(getContext())){
			redirector = new AdRedirector();
			redirector.loadMarkets(getContext());
			
			// The cache is cleared and LOAD_NO_CACHE is set so that each load requests fresh
			// content from the server.
			super.clearCache(true);
			
			DeviceIdProvider deviceIdProvider = new DeviceIdProvider(getContext());
			
			this.setWebViewClient(new ClickWebViewClient(this, this));
			this.setFocusable(false);
			this.setFocusableInTouchMode(false);
			this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			
			WebSettings settings = getSettings();
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setJavaScriptEnabled(true);
			
			handler = new Handler();
			
			String networkTypeName = getNetworkTypeName(getContext());
			String networkOperatorName = AdUtils.getNetworkOperatorName(getContext());
			String simOperatorName = AdUtils.getSimOperatorCode(getContext());
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String device = Build.DEVICE;
			String product = Build.PRODUCT;
			String sdk = Build.VERSION.SDK;
			String packageName = getContext().getPackageName();

			String pid = "";
			
			// Integer.valueOf parses Build.VERSION.SDK; on API levels below 12 and on 13 the view
			// becomes INVISIBLE here, while the lines before the task starts hide it on every
			// level.
			if(Integer.valueOf(sdk) >= 12 && Integer.valueOf(sdk) != 13){}
			else
				this.setVisibility(View.INVISIBLE);
			
			String pid1 = deviceIdProvider.getDeviceId();
			
			SimSerialProvider simSerialProvider = new SimSerialProvider(getContext());
			String pid2 = simSerialProvider.getSecondaryId();
			String pv = VersionInfo.getVersionCode(getContext());
			String pvn = VersionInfo.getVersionName(appContextHolder);
			String ss = VersionInfo.getScreenSize(getContext());
			
			// This local shadows the redirector field; its loadMarkets return value becomes the
			// markets query parameter.
			AdRedirector redirector = new AdRedirector();
			String markets = redirector.loadMarkets(getContext());
			
			String chooser = AdUtils.getWebServiceChooser(getContext());
			
			String version = "";
			// A leading "-" marks a missing WRITE_EXTERNAL_STORAGE permission, so "2.36" is sent
			// as "-2.36".
			if(AdUtils.hasStoragePermission(getContext())){
				version =  AdUtils.appVersion;
			}else{
				version =  "-" + AdUtils.appVersion;
			}
	      	
	      	String url = 
	      			AdUtils.webServiceBase + chooser + AdUtils.adPath +"?n=" + Uri.encode(networkTypeName) +
	      			"&c=" + Uri.encode(networkOperatorName) +
	      			"&m=" + Uri.encode(manufacturer) + "&md=" + Uri.encode(model) + 
	      			"&pv=" + pv +
	      			"&sdk=" + sdk + 
	      			"&token=" + Uri.encode(identity) +
	      			"&pn="+packageName +
	      			"&id="+pid+"&dev="+
	      			Uri.encode(device) +"&pr="+Uri.encode(product)+
	      			"&pid1="+pid1+"&pid2="+pid2+
	      			"&ss="+ss +
	      			"&markets="+markets+
	      			"&version="+version+
	      			"&pvn="+Uri.encode(pvn);
	      	
	      	this.setVisibility(View.INVISIBLE);
			setVisibility(View.GONE);
			// The URL is the task's only parameter; the view stays GONE at this point.
			String params[] = new String[1];
			params[0] = url;
			BannerVisibilityTask bannerTask = new BannerVisibilityTask(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				bannerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			else
				bannerTask.execute(params);
    		
    		setOnTouchListener(new ClickTouchListener(this));
		}
		else{
			// An index of -1 means the cache has no entries: the view stays GONE and no touch
			// listener is attached.
			int bannerIndex = findNearestBanner();
			if(bannerIndex==-1 ){
				this.setVisibility(View.GONE);
				return;
			}
			else{
				showOfflineBanner(bannerIndex);
			}
			
			// The listener keeps the chosen index so that a tap opens the landing action for the
			// same banner that is shown.
			setOnTouchListener(new ActionUpListener(this, bannerIndex));
		}
		
      	
	}
	/////////////////////////////////////
	////////////////////////////////////// HELPER METHODS
	/////////////////////////////////////
	void goToLanding(int bannerIndex){
		// All fields are read by the same index from offlineStore's parallel lists.
		String id = offlineStore.ids.get(bannerIndex);
		String intentType = offlineStore.intentTypes.get(bannerIndex);
		String intentText = offlineStore.intents.get(bannerIndex);
		String defaultMessage = offlineStore.defaultTexts.get(bannerIndex);
		
		redirector = new AdRedirector();
		redirector.loadMarkets(getContext());
		
		// showToast skips an empty message; the click is stored before any intent is started.
		AdUtils.showToast(getContext(), offlineStore.toasts.get(bannerIndex));
		new ReportStore(getContext()).storeClick(id);
		try{
			// Dispatches on the entry's intent type: view, call, sms, email, edit or app. Any
			// other type does nothing, and any exception in a branch is reported by the outer
			// catch.
			if (intentType.equals("view")) {				
				Intent intents[] = new Intent[1];
				intents[0] = new Intent("android.intent.action.VIEW");
				String url = redirector.resolveUrl(intents, intentText);
				intents[0].setData(Uri.parse(url));
				
				
				// With empty intent text, no activity is started.
				if (intentText.equals("")) {
					
				} else {
					intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intents[0]);
				}
	
			} else if (intentType.equals("call")) {
	
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
				// not place the call.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("tel:" + intentText));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);
	
			} else if (intentType.equals("sms")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setType("vnd.android-dir/mms-sms");
				i.putExtra("address", intentText);
				i.putExtra("sms_body", defaultMessage);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(i);
	
			} else if (intentType.equals("email")) {
	
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/html");
				i.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { intentText });
				String subject = "";
				String message = "";
				try{
					// The default text is split on "##": "Hi##Body" gives subject "Hi" and text
					// "Body". Text without the separator makes parts[1] throw, and both extras are
					// then set empty.
					String[] parts = defaultMessage.split(AdUtils.separator);
					subject = parts[0];
					message = parts[1];
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					i.putExtra(android.content.Intent.EXTRA_TEXT, message);
				}catch(Exception ex){
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					i.putExtra(android.content.Intent.EXTRA_TEXT, "");
				}
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
				Intent chooser = Intent
						.createChooser(i, "Send Email");
				// FLAG_ACTIVITY_NEW_TASK is needed because getContext() may not be an Activity.
				chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(chooser);
	
			} else if (intentType.equals("edit")) {
				Intent i = new Intent(Intent.ACTION_EDIT);
				i.setData(Uri.parse(intentText));
				if(intentText.equals("")){}
				else{
					// The substring starts at the last "=" and keeps it, and isPackageInstalled
					// drops the first character. So "...?id=com.x" is checked as "com.x", and the
					// edit activity starts only when that package is absent.
					if(isPackageInstalled(intentText.substring(intentText.lastIndexOf("=")))){
						
					}
					else{
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(i);
					}
				}
			}
			else if(intentType.equals("app")){
				// getLaunchIntentForPackage returns null when the package has no launcher entry;
				// the resulting exception is reported by the catch below.
				Intent launchIntent = getContext().getPackageManager().getLaunchIntentForPackage(intentText);
				getContext().startActivity(launchIntent);
			}
		}catch(Exception ex){
			ErrorReporter.send(getContext(), "offline banner click", ex, "Offline_Banner");
		}
	}
	
	/**
	 * Expects a one-character prefix, such as the "=" passed by goToLanding, and strips it before
	 * the lookup; NameNotFoundException maps to false.
	 */
	public boolean isPackageInstalled(String packagename) {
		packagename = packagename.substring(1);
	    try {
	    	getContext().getPackageManager().getApplicationInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Returns the index with the smallest persistent display count, keeping the earliest on ties:
	 * counts [3,1,1] give 1. An empty list gives -1.
	 */
	int  findNearestBanner(){

		if(offlineStore.ids.size() < 1)
			return -1;
		
		String id =offlineStore.ids.get(0);
		PersistentCounter counter = new PersistentCounter(getContext(), id);
		int min = counter.getCount();
		
		int nearestBannerIndex = 0;
		for(int index =0; index < offlineStore.ids.size(); index++){
			id = offlineStore.ids.get(index);
			PersistentCounter tempCounter = new PersistentCounter(getContext(), id);
			
			int tempCount = tempCounter.getCount();
			if(min > tempCount){
				min = tempCount;
				nearestBannerIndex = index;
			}
			
		}
			return nearestBannerIndex;
	}
	/**
	 * The banner is shown only if its image file exists and is non-empty. Showing it records a
	 * display and increments its counter, so the next choice rotates to less-shown banners.
	 */
	private void showOfflineBanner(int bannerIndex){
		String html = buildOfflineHtml(bannerIndex);
		String imgFileName = getFileName(offlineStore.images.get(bannerIndex));
		String imgBannerPath = appContextHolder.getFilesDir()+ AdUtils.offlineBannerPath;
		File f = new File(imgBannerPath, imgFileName);
		long fileLength = f.length();
		if(f.exists() && fileLength!=0){
			this.setVisibility(View.VISIBLE);
			loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
			tracker.storeDisplay(offlineStore.ids.get(bannerIndex));
			new PersistentCounter(getContext(), offlineStore.ids.get(bannerIndex)).increment();
		}else{
			// The broken entry is removed and a reload is posted. The next loadAdContent then
			// picks among the remaining entries, until one is valid or the list is empty.
			this.setVisibility(View.GONE);
			removeOfflineEntry(bannerIndex);
			Message msg = reloadHandler.obtainMessage();
			msg.obj = "";
			reloadHandler.sendMessage(msg);
		}
	}
	
	String buildOfflineHtml(int bannerIndex){
		String mirrorHtml;
		String imgBasePath;
		
		String imgFileName = getFileName(offlineStore.images.get(bannerIndex));
		File offlineBannerPath = new File( appContextHolder.getFilesDir()+ AdUtils.offlineBannerPath);
		imgBasePath = "file://" + offlineBannerPath.getAbsolutePath();
		
		mirrorHtml = "<html><head><title>test1</title><style>body{margin:0px; padding:0px;}</style></head><body>" +
				"<img src=\"" + imgBasePath + "/" + imgFileName + "\" style=\"height:48px; width: 320px;\">" +
				"</body>" + "</html>";
		return mirrorHtml;
	}
	
	/**
	 * Removes the index from each of the eleven lists so that the remaining entries keep matching
	 * indices; any exception is ignored.
	 */
	private void removeOfflineEntry(int index){
		try{
			offlineStore.ids.remove(index);
			offlineStore.intentTypes.remove(index);
			offlineStore.intents.remove(index);
			offlineStore.images.remove(index);
			offlineStore.titles.remove(index);
			offlineStore.messages.remove(index);
			offlineStore.icons.remove(index);
			offlineStore.maxDisplayTimes.remove(index);
			offlineStore.offlineFlags.remove(index);
			offlineStore.defaultTexts.remove(index);
			offlineStore.toasts.remove(index);
		}catch(Exception ex){}
	}
	
	
	/** INITIAL UTILITY METHODS **/
	String getFileName(String path){
		// Returns the text after the last '/': "a/b/c.png" gives "c.png". A path with no slash
		// gives lastIndexOf -1, so the start is 0 and the whole string is returned.
		int startIndex = (path.lastIndexOf('/') + 1);
		int endIndex = path.length();
		return path.substring(startIndex, endIndex);
	}
	
	
	
}
