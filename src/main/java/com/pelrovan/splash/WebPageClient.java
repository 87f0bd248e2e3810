/*
 * Drives the ad's WebView. It shows a progress bar while pages load, tells the activity when a
 * page has finished, and decides for each ad type whether a link stays in the WebView or goes to
 * another app. The ad type is read from AdConfigLoader at currentIndex, so that index must point
 * at a loaded ad before any callback runs, or get throws.
 */
package com.pelrovan.splash;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URL;
import java.net.URLConnection;

import com.pelrovan.util.AdUtils;

class WebPageClient extends WebViewClient {

	/**
	 * Written from a pool thread in onPageStarted; volatile makes that write visible to other
	 * threads.
	 */
	volatile int contentLength;
	final MainActivity activity;
	final ProgressBar progressBar;
	final AdConfigLoader adConfig;

	WebPageClient(MainActivity mainActivity,
			ProgressBar progressBar, AdConfigLoader adConfig) {
		super();
		contentLength = -1;
		this.activity = mainActivity;
		this.progressBar = progressBar;
		this.adConfig = adConfig;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Log.d("redirect", "onPageFinished");
		progressBar.setVisibility(View.INVISIBLE);
		// The display message and the buttons appear only while the activity's First_WebView_Load
		// flag is set.
		if(activity.First_WebView_Load){
			activity.senddisplaymessage();
			activity.vis_buttons();
		}
		if(adConfig.types.get(adConfig.currentIndex).equals(AdUtils.typeWebview))
			activity.Back_Locked = false;

	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("redirect", "shouldOverride");
		progressBar.setVisibility(View.VISIBLE);
		activity.Clicked_on_WebView = true;
		
		// For the three WebView types, a URL starting with "http" (which also covers https)
		// returns false, so the WebView loads it itself. Any other scheme, for example "tel:123",
		// goes to the system through ACTION_VIEW, the activity finishes, and returning true keeps
		// the WebView from loading it. A failed start, including one caused by a null url, is
		// swallowed and the activity still finishes.
		if(adConfig.types.get(adConfig.currentIndex).equals(AdUtils.typeWebview)) {
			if (url == null || !url.startsWith("http")) {
				
				try {
		    		Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(callIntent);
		        }
		        catch (Exception e) {
		        }
				activity.finish();
				return true;
			}
			else
				return false;
		}
		
		else if(adConfig.types.get(adConfig.currentIndex).equals(AdUtils.typeWebviewGoOut)) {
			// Unlike typeWebview, this type and typeWebviewStayIn also hide the activity's buttons
			// on every link.
			activity.invis_buttons();
			if (url == null || !url.startsWith("http")) {
				
				try {
		    		Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(callIntent);
		        }
		        catch (Exception e) {
		        }
				activity.finish();
				return true;
			}
			else
				return false;
		}
		else if(adConfig.types.get(adConfig.currentIndex).equals(AdUtils.typeWebviewStayIn)) {
			activity.invis_buttons();
			if (url == null || !url.startsWith("http")) {
				
				try {
		    		Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(callIntent);
		        }
		        catch (Exception e) {
		        }
				activity.finish();
				return true;
			}
			else
				return false;
		}
		else {
			// Other ad types let the WebView load every URL itself.
			return false;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.d("redirect", "onPageStarted");
		progressBar.setVisibility(View.VISIBLE);
		
			// This is reset per page, so a failed lookup leaves -1, the same value URLConnection
			// reports for an unknown length. The lookup runs off the main thread, where network
			// access is not allowed.
			contentLength = -1;

			AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				public void run() {
					URL ur = null;
					try {
						ur = new URL(url);
						URLConnection ucon = ur.openConnection();
						ucon.connect();
						contentLength = ucon.getContentLength();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		super.onPageStarted(view, url, favicon);
	}

}
