/*
 * Fetches a visibility code once from AdadVisibilityChecker, caches it in static fields, and
 * decodes it through three methods. A one-character code covers two flags: "0" gives isAdadVisible
 * only, "1" gives both, "2" gives isBannerVisible only, and "3" gives neither. A three-character
 * code holds one flag per position: banner, adad, then clickyab, where "1" means visible. Any
 * other length yields false, and isClickyabVisible is false for one-character codes. clear resets
 * the cache so that the next call fetches again.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.util.AdadVisibilityChecker;
import com.pelrovan.util.ErrorReporter;

public class Visiblity {
	static AdadVisibilityChecker adad_banner_ClickYab_vis;
	static Boolean wait = false;
	static Boolean FirstTime = true;
	static String result = "";

	
	/**
	 * Waits while another fetch is flagged, sleeping at most five times for 2 s each (10 s in
	 * total), then returns early if a result is already cached. A failed fetch stores "0" and
	 * leaves FirstTime true, so the next call retries.
	 */
	private static synchronized void getResult(Context context){
		try{
			int waitTime = 0;
			while(waitTime < 5 && wait){
				Thread.sleep(2000);
				waitTime += 1;
			}
		}catch(Exception e){}
		
		if(!FirstTime)
			return;
		
		adad_banner_ClickYab_vis = new AdadVisibilityChecker(context);
		try{
			wait = true;
			result = adad_banner_ClickYab_vis.getVisibility(context.getPackageName());
			wait = false;
			FirstTime = false;
		}catch(Exception ex){
			result = "0";
			ErrorReporter rep = new ErrorReporter(context);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				rep.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Checking Visibility For Banner", ex.toString(), "banner");
			else 
				rep.execute("Checking Visibility For Banner", ex.toString(), "banner");
		}
	}
	
	public static synchronized void clear(){
		result = "";
		FirstTime = true;
		adad_banner_ClickYab_vis = null;
		wait = false;
	}

	
	public Boolean isAdadVisible(Context context){
		getResult(context);
		if (result.length() == 1) {
			if (result.equals("3")) {
				return false;
			}
			else if (result.equals("2")) {
				return false;
			}
			else if (result.equals("0")) {
				return true;
			}
			else if (result.equals("1")) {
				return true;
			}
		} else if (result.length() == 3) {
			// For "011", index 1 is "1", so isAdadVisible returns true.
			if (result.subSequence(1, 2).toString().equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}
	
	public Boolean isBannerVisible(Context context){
		getResult(context);
		if (result.length() == 1) {
			if (result.equals("3")) {
				return false;
			} else if (result.equals("2")) {
				return true;
			} else if (result.equals("0")) {
				return false;
			} else if (result.equals("1")) {
				return true;
			}
		} else if (result.length() == 3) {
			if (result.subSequence(0, 1).toString().equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}
	
	public Boolean isClickyabVisible(Context context){
		getResult(context);
		if (result.length() == 1) {
			return false;
		} else if (result.length() == 3) {
			if (result.subSequence(2, 3).toString().equals("1"))
				return true;
			else
				return false;
		}
		return false;
	}
	

}
