/*
 * Reads the "identity" extra, then in a background LoadTask fetches the splash XML and writes it
 * under files/splash_ad; a failed fetch is only reported. The task reloads AdConfigLoader's static
 * lists and downloads the current ad's bitmap when that ad is an image type. Back on the main
 * thread the activity finishes if nothing loaded; otherwise it fixes index and builds either an
 * image layout or a WebView layout in show. start_intent sends the click once, launches the ad's
 * intent, then finishes or insists on the install. View, click and install reports each post
 * packageName, token_identity and adId on their own background task.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrovan.Dialog.AdDialog;
import com.pelrovan.admob.click.offline.PersistentCounter;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ClickHandler;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.util.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash ad screen. The host starts it with the extra "identity"; it fetches the splash ads,
 * shows the one AdSelector chose and reports its view, click and install result.
 */
public class MainActivity extends Activity {
	/**
	 * Starts true and is cleared by every senddisplaymessage call.
	 */
	Boolean First_WebView_Load = true;
	/**
	 * Set for every web ad type; onBackPressed ignores back while it is true.
	 */
	Boolean Back_Locked = false;
	Boolean Clicked_on_WebView = false;
	LinearLayout linear;
	TextView closeButton;
	Dialog confirmDialog;
	AdConfigLoader adConfig;
	String identity = "";
	/**
	 * Per-instance guards, so each activity reports at most one view and one click.
	 */
	boolean displaySent = false, clickSent = false;
	/**
	 * Set in onPostExecute; every list lookup after that (show, reports, start_intent) reads
	 * AdConfigLoader at this position.
	 */
	int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Without the extra, identity stays "" and is sent as an empty token_identity.
		if (getIntent().getStringExtra("identity") != null)
			identity = getIntent().getStringExtra("identity");
		LoadTask loadTask = new LoadTask();
		// From Honeycomb on, execute() would queue behind other AsyncTasks on the serial executor,
		// so the pool is used instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			loadTask.execute();
	}

	/** Fetches the splash file (keeping the stored one when that fails), loads it and the ad's image. */
	class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... voids) {
			try {
				String xml = new ClickHandler().request(HttpMethod.POST, service("splash/"),
						new ArrayList<Pair<String, String>>(), params());
				File dir = new File(getFilesDir(), "splash_ad");
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(dir, AdUtils.offlineAdXmlFileName));
				out.write(xml.getBytes("UTF-8"));
				out.close();
			} catch (Exception e) {
				// Only reported; loading below still runs with whatever file AdConfigLoader finds.
				report("splash webservice", e);
			}
			adConfig = new AdConfigLoader(MainActivity.this);
			AdConfigLoader.clear();
			AdConfigLoader.loadAds(AdUtils.offlineAdXmlFileName);
			// isEmpty is tested first so types.get is never reached on an empty list; only image
			// ads need a bitmap, and the other cases return null.
			if (AdConfigLoader.isEmpty || !AdConfigLoader.types.get(AdConfigLoader.currentIndex).equals(AdUtils.typeImage))
				return null;
			try {
				InputStream in = new URL(AdConfigLoader.urls.get(AdConfigLoader.currentIndex)).openStream();
				Bitmap image = BitmapFactory.decodeStream(in);
				in.close();
				return image;
			} catch (Exception e) {
				// A null bitmap leaves the ImageView empty, and show then sends no view report.
				report("splash image", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// Runs on the main thread; with no ads the screen closes without showing anything.
			if (AdConfigLoader.isEmpty) {
				finish();
				return;
			}
			index = AdConfigLoader.currentIndex;
			show(image);
		}
	}

	void show(Bitmap image) {
		String type = AdConfigLoader.types.get(index);
		RelativeLayout root = new RelativeLayout(this);
		// color falls back to white when the configured value is empty or unparsable.
		root.setBackgroundColor(color(AdConfigLoader.backColors.get(index), Color.WHITE));
		linear = new LinearLayout(this);
		linear.setGravity(Gravity.CENTER);
		Button yes = button(AdConfigLoader.yesButtons.get(index));
		Button no = button(AdConfigLoader.noButtons.get(index));
		// The webview-stay-in type gets StartIntentHideListener for yes; every other type gets
		// StartIntentOnClickListener.
		yes.setOnClickListener(type.equals(AdUtils.typeWebviewStayIn) ? new StartIntentHideListener(this)
				: new StartIntentOnClickListener(this));
		no.setOnClickListener(new FinishOnClickListener(this));
		linear.addView(yes);
		linear.addView(no);
		closeButton = text("×", Color.GRAY);
		closeButton.setTextSize(30);
		closeButton.setPadding(20, 0, 20, 0);
		closeButton.setOnClickListener(new FinishOnClickListener(this));
		// -2 is WRAP_CONTENT and -1 is MATCH_PARENT in these layout params.
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-2, -2);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		if (type.equals(AdUtils.typeImage)) {
			LinearLayout content = new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER);
			content.addView(text(AdConfigLoader.text1s.get(index), color(AdConfigLoader.color1s.get(index), Color.BLACK)));
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			// imageClicks decides whether a tap on the image acts like the yes button or goes to
			// ClickMessageOnClickListener.
			imageView.setOnClickListener(AdConfigLoader.imageClicks.get(index) ? new StartIntentOnClickListener(this)
					: new ClickMessageOnClickListener(this));
			content.addView(imageView);
			content.addView(text(AdConfigLoader.text2s.get(index), color(AdConfigLoader.color2s.get(index), Color.BLACK)));
			content.addView(linear);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(-1, -2);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(content, contentParams);
			if (AdConfigLoader.hasProvider.get(index)) {
				TextView provider = text(AdConfigLoader.providerTitles.get(index), Color.parseColor("#b2cb3b"));
				provider.setOnClickListener(new VisitSazOnClickListener(this));
				RelativeLayout.LayoutParams providerParams = new RelativeLayout.LayoutParams(-2, -2);
				providerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				providerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				root.addView(provider, providerParams);
			}
			// The view is counted only once a bitmap is actually on screen.
			if (image != null) {
				imageView.setImageBitmap(image);
				senddisplaymessage();
			}
		} else {
			Back_Locked = true;
			ProgressBar progressBar = new ProgressBar(this);
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			// The client gets the progress bar and loader so page events can drive them.
			webView.setWebViewClient(new WebPageClient(this, progressBar, adConfig));
			root.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
			RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-2, -2);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(progressBar, progressParams);
			// Plain typeWebview never adds the button bar to root, although invis_buttons and
			// vis_buttons still change its visibility.
			if (!type.equals(AdUtils.typeWebview)) {
				RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(-1, -2);
				barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				root.addView(linear, barParams);
			}
			// Buttons and close mark start hidden for web ads; vis_buttons reveals them.
			invis_buttons();
			webView.loadUrl(AdConfigLoader.urls.get(index));
		}
		// Added last so the close mark draws above the content or WebView, since RelativeLayout
		// draws later children on top.
		root.addView(closeButton, closeParams);
		setContentView(root);
	}

	@Override
	public void onBackPressed() {
		if (!Back_Locked)
			super.onBackPressed();
	}

	/**
	 * Each call clears First_WebView_Load. Only the first call bumps the PersistentCounter that
	 * AdSelector compares with the frequency, and posts splashview.
	 */
	void senddisplaymessage() {
		First_WebView_Load = false;
		if (displaySent)
			return;
		displaySent = true;
		new PersistentCounter(this, AdConfigLoader.adIds.get(index)).increment();
		send("splashview/", null);
	}

	void sendclickmessage() {
		if (clickSent)
			return;
		clickSent = true;
		send("splashclick/", null);
	}

	/**
	 * Not guarded, so each call posts another install status.
	 */
	void install_result(String status) {
		send("splashinstall/", status);
	}

	void vis_buttons() {
		linear.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
	}

	void invis_buttons() {
		linear.setVisibility(View.INVISIBLE);
		closeButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * When the ad wants a confirm dialog and none is open, the first call only opens it. A call
	 * made while confirmDialog is set dismisses the dialog and carries on.
	 */
	void start_intent() {
		if (AdConfigLoader.hasDialog.get(index) && confirmDialog == null) {
			openConfirmDialog();
			return;
		}
		cancelDialog();
		sendclickmessage();
		AdUtils.showToast(this, AdConfigLoader.toasts.get(index));
		String type = AdConfigLoader.intentTypes.get(index);
		String target = AdConfigLoader.intents.get(index);
		String text = AdConfigLoader.smsEmails.get(index);
		// For "view", the trimmed target is opened as a URI; other types come from
		// AdDialog.actionIntent, and the null check below covers a null result.
		Intent intent = type.equals("view") ? new Intent(Intent.ACTION_VIEW, Uri.parse(target.trim()))
				: AdDialog.actionIntent(this, type, target, text);
		// Launch failures, such as no app handling the intent, are swallowed so the finish or
		// install prompt below still happens.
		try {
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
		String packageName = AdConfigLoader.packages.get(index);
		// Insisting needs installInsists "1", a non-empty package and that package missing. The
		// alert can't be cancelled and reuses the ad's texts and button labels; in every other
		// case the activity finishes.
		if (AdConfigLoader.installInsists.get(index).equals("1") && !packageName.equals("") && !new AdSelector(this).isInstalled(packageName)) {
			new AlertDialog.Builder(this)
					.setTitle(AdConfigLoader.text1s.get(index))
					.setMessage(AdConfigLoader.text2s.get(index))
					.setPositiveButton(AdConfigLoader.yesButtons.get(index), new InstallResultDialogListener(this))
					.setNegativeButton(AdConfigLoader.noButtons.get(index), new FinishDialogListener(this))
					.setCancelable(false)
					.show();
		} else {
			finish();
		}
	}

	private void openConfirmDialog() {
		// confirmDialog is set before showing, which is what lets the next start_intent call get
		// past the check.
		confirmDialog = new Dialog(this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(30, 30, 30, 30);
		content.setBackgroundColor(color(AdConfigLoader.dialogBackColors.get(index), Color.parseColor(AdUtils.grayColor)));
		content.addView(text(AdConfigLoader.dialogTitles.get(index), color(AdConfigLoader.dialogColor1s.get(index), Color.BLACK)));
		content.addView(text(AdConfigLoader.dialogMessages.get(index), color(AdConfigLoader.dialogColor2s.get(index), Color.BLACK)));
		LinearLayout buttons = new LinearLayout(this);
		buttons.setGravity(Gravity.CENTER);
		Button yes = button(AdConfigLoader.dialogYesTexts.get(index));
		yes.setOnClickListener(new StartIntentOnClickListener(this));
		Button no = button(AdConfigLoader.dialogNoTexts.get(index));
		no.setOnClickListener(new CancelDialogOnClickListener(this));
		buttons.addView(yes);
		buttons.addView(no);
		content.addView(buttons);
		confirmDialog.setContentView(content);
		confirmDialog.show();
	}

	void cancelDialog() {
		if (confirmDialog != null)
			confirmDialog.dismiss();
		// Reset to null even when nothing was open, so the next start_intent opens a fresh dialog.
		confirmDialog = null;
	}

	void goToVisitsaz() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdConfigLoader.providerLinks.get(index))));
		} catch (Exception e) {
		}
	}

	void terminate() {
		// Ends this activity and those below it in the task that share its affinity.
		finishAffinity();
	}

	private TextView text(String value, int textColor) {
		TextView view = new TextView(this);
		view.setText(value);
		view.setTextColor(textColor);
		view.setTextSize(18);
		view.setGravity(Gravity.CENTER);
		view.setPadding(10, 10, 10, 10);
		// A missing "Font.ttf" asset is caught and the default typeface stays.
		try {
			view.setTypeface(Typeface.createFromAsset(getAssets(), "Font.ttf"));
		} catch (Exception e) {
		}
		return view;
	}

	private Button button(String label) {
		Button button = new Button(this);
		button.setText(label);
		try {
			button.setTypeface(Typeface.createFromAsset(getAssets(), "Font.ttf"));
		} catch (Exception e) {
		}
		return button;
	}

	/**
	 * Null or unparsable values are caught: "#ff0000" parses to red, while "" or null returns the
	 * fallback.
	 */
	private static int color(String value, int fallback) {
		try {
			return Color.parseColor(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/**
	 * Builds base + chooser + path + name; e.g. "splashclick/" selects the click endpoint.
	 */
	String service(String name) {
		return AdUtils.webServiceBase + AdUtils.getWebServiceChooser(this) + AdUtils.servicePath + name;
	}

	List<Pair<String, String>> params() {
		// A new list each call, so send can append adId and status without touching other
		// requests.
		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("packageName", getPackageName()));
		params.add(new Pair<String, String>("token_identity", identity));
		return params;
	}

	private void send(final String name, final String status) {
		// Parameters, including adId at the current index, are built on the calling thread before
		// the task starts.
		final List<Pair<String, String>> params = params();
		params.add(new Pair<String, String>("adId", AdConfigLoader.adIds.get(index)));
		if (status != null)
			params.add(new Pair<String, String>("status", status));
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					new ClickHandler().request(HttpMethod.POST, service(name), new ArrayList<Pair<String, String>>(), params);
				} catch (Exception e) {
					report(name, e);
				}
				return null;
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	/**
	 * Failures go to ErrorReporter tagged with the module "Splash".
	 */
	private void report(String where, Exception e) {
		ErrorReporter.send(this, where, e, "Splash");
	}
}
