package com.pelrovan.list;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.list.offline.AppData;
import com.pelrovan.list.offline.OfflineListLoader;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ConnectivityChecker;

public class AppList{
	static int index=0;
	Context context;
	// identifies your application
	public static String identity="";
	public static Boolean WasOnlineFirst = false; // We will check at first to know it was online or not 

    public AppList(Context cxt) {
    	this.context=cxt; 
    	index = 0;
    	new OnlineAds(context);
		OnlineAds.context = context;
		OnlineAds.initialize();
		WasOnlineFirst = new ConnectivityChecker().isOnline(context);
		if (WasOnlineFirst){ //if connected to internet
			GetOfflineThings();
			OnlineListLoader listLoader = new OnlineListLoader(context,1);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			} else {
				listLoader.execute(new Void[0]);
			}	
		}
		ParsOfflineXML(); //pars XML ads
	} 
	private void GetOfflineThings(){ 
		OfflineListLoader listLoader = new OfflineListLoader(context,1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			listLoader.execute(new Void[0]);
		}	
		
	}
	private void ParsOfflineXML(){ //load XML ads
		new AppData(context);
		AppData.load();
		AppData.parse();	
	}
	// sets the identity that is passed along with the ads
 	public void set_identity(String ss){
		AdUtils.identity=ss;
		identity=ss;
	}
	// display ad
 	public final void Display() {
		if (new ConnectivityChecker().isOnline(context)&& WasOnlineFirst ) { // if there was internet	
			Intent intent = new Intent(context, MainActivity.class);
				// imag name
				intent.putExtra("img_name","list_ad/"+"img"+(index)+".jpg");
				// xml name
				intent.putExtra("xml_name","xml"+(index)+".xml");
				// set identity
				intent.putExtra("identity",identity);
				// it is not an Offline List
				intent.putExtra("Offline_List",false);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				} else { // if there was no internet
					DisplayOfflineList();
				}
	}
	private void DisplayOfflineList(){ // it will show an Offline list
		Intent intent = new Intent(context, MainActivity.class);
		// set identity
		intent.putExtra("identity",identity);
		intent.putExtra("Offline_List",true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
