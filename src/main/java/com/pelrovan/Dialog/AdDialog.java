/*
 * Builds and shows an AlertDialog for one list ad and performs the ad's action when the positive
 * button is pressed. show assembles the content (message, optional extra, image), starts a
 * background download that fills the image when it is done, and makes the image open linkUrl.
 * performAction turns action and data into an intent: "view" goes through AdRedirector, "video"
 * opens data as a video, and any other action is handled by actionIntent, which the splash also
 * uses. Every intent is started through open, which adds FLAG_ACTIVITY_NEW_TASK and reports
 * failures instead of throwing.
 */
package com.pelrovan.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrovan.util.AdRedirector;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ErrorReporter;

import java.io.InputStream;
import java.net.URL;

/**
 * The confirmation dialog of a list ad: its texts and image, a positive button that performs the
 * ad's action and a negative button that closes it.
 */
public class AdDialog {
	final Context context;
	/**
	 * extra, linkUrl, imageUrl and action are compared with equals, so none may be null; "" marks
	 * an absent extra, image or link.
	 */
	final String id, title, message, positiveText, negativeText, imageUrl, linkUrl, extra, data, action, identity, body;

	public AdDialog(Context context, String id, String title, String message, String positiveText, String negativeText,
			String imageUrl, String linkUrl, String extra, String data, String action, String identity, String body) {
		this.context = context;
		this.id = id;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
		this.extra = extra;
		this.data = data;
		this.action = action;
		this.identity = identity;
		this.body = body;
	}

	public void show() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(30, 20, 30, 20);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		content.addView(messageView);
		if (!extra.equals("")) {
			TextView extraView = new TextView(context);
			extraView.setText(extra);
			content.addView(extraView);
		}
		// The ImageView is added even without an image URL, and then it stays empty.
		final ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		content.addView(imageView);
		if (!linkUrl.equals("")) {
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					open(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
				}
			});
		}
		if (!imageUrl.equals("")) {
			// The image is fetched and decoded off the main thread, and onPostExecute sets it on
			// the main thread, possibly after the dialog is already showing. A failed fetch is
			// reported and returns null, and a null bitmap leaves the view empty.
			AsyncTask<String, Void, Bitmap> imageTask = new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... urls) {
					try {
						InputStream in = new URL(urls[0]).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						return bitmap;
					} catch (Exception e) {
						ErrorReporter errorReporter = new ErrorReporter(context);
						errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "dialog image", e.toString(), "Dialog");
						return null;
					}
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					if (bitmap != null)
						imageView.setImageBitmap(bitmap);
				}
			};
			// From Honeycomb on, execute runs tasks one at a time, so the pool executor is named
			// explicitly to run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
			else
				imageTask.execute(imageUrl);
		}
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(content)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						performAction();
					}
				})
				.setNegativeButton(negativeText, null)
				.show();
	}

	/** Performs the ad's action on its data, as the list does. */
	void performAction() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// For "view", AdRedirector loads market data from the context, then resolveUrl gives the
		// URL to view from the data and the one-element intent array.
		if (action.equals("view")) {
			Intent[] intents = {intent};
			AdRedirector redirector = new AdRedirector();
			redirector.loadMarkets(context);
			intent.setData(Uri.parse(redirector.resolveUrl(intents, data)));
		} else if (action.equals("video")) {
			intent.setDataAndType(Uri.parse(data), "video/*");
		} else {
			// Any other action comes from actionIntent, which returns null for an unknown action;
			// then nothing is opened.
			intent = actionIntent(context, action, data, body);
		}
		if (intent != null)
			open(intent);
	}

	/**
	 * The intent of a call, sms, email, edit or app action on data, body as the sms text or the
	 * "subject##text" of an email; null for another action. The splash performs these too.
	 */
	public static Intent actionIntent(Context context, String action, String data, String body) {
		// Call and sms keep ACTION_VIEW. Email builds an ACTION_SEND wrapped in a chooser. If body
		// has no separator, split yields one part, so the subject and text are both ""; with two
		// or more separators, only the first two parts are used.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (action.equals("call")) {
			intent.setData(Uri.parse("tel:" + data));
		} else if (action.equals("sms")) {
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("address", data);
			intent.putExtra("sms_body", body);
		} else if (action.equals("email")) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{data});
			String[] parts = body.split(AdUtils.separator);
			intent.putExtra(Intent.EXTRA_SUBJECT, parts.length > 1 ? parts[0] : "");
			intent.putExtra(Intent.EXTRA_TEXT, parts.length > 1 ? parts[1] : "");
			intent = Intent.createChooser(intent, "Send Email");
		} else if (action.equals("edit")) {
			intent = new Intent(Intent.ACTION_EDIT, Uri.parse(data));
		} else if (action.equals("app")) {
			// getLaunchIntentForPackage returns null when the package has no launch intent, for
			// example when it is not installed, and the caller then opens nothing.
			intent = context.getPackageManager().getLaunchIntentForPackage(data);
		} else {
			return null;
		}
		return intent;
	}

	private void open(Intent intent) {
		try {
			// setFlags replaces any flags the intent had; NEW_TASK lets a context that is not an
			// activity start it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			// Start failures, such as no activity for the intent, are reported under "Dialog" and
			// swallowed.
			ErrorReporter.send(context, "dialog action", e, "Dialog");
		}
	}
}
