/*
 * Takes a url as its only argument, asks Visiblity on a background thread whether the banner may
 * be shown, and then, on the UI thread, either shows the ClickView and loads the url or sets it to
 * GONE.
 */
package com.pelrovan.admob.click;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.pelrovan.util.ErrorReporter;

/**
 * Asks whether the banner may be shown and then loads the given url or hides the view.
 */
class BannerVisibilityTask extends AsyncTask<String, Void, Boolean> {
    String url = "";
    final ClickView clickView;

    BannerVisibilityTask(ClickView clickView_) {
        clickView = clickView_;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The url is kept in a field because onPostExecute receives only the boolean result.
        url = params[0];
        String status = "0";
        // Starting from false means any exception in the check hides the banner, after the error
        // is handed to ErrorReporter.
        Boolean isVisible = false;
        try {
            Visiblity visiblity = new Visiblity();
            isVisible = visiblity.isBannerVisible(clickView.getContext());
        } catch (Exception e) {
            ErrorReporter errorReporter = new ErrorReporter(clickView.getContext());
            String exceptionStr = "le webservice";
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exceptionStr, e.toString(), "banner");
            } else {
                errorReporter.execute(exceptionStr, e.toString(), "banner");
            }
            e.printStackTrace();
        }
        return isVisible;
    }

    @Override
    protected void onPostExecute(Boolean visibility) {
        Log.v("Banner", "initAsynce, onPostExecute");
        // A true result sets the view visible before loading, so the page loads into a shown view;
        // false uses GONE, which also frees the view's layout space.
        if (visibility) {
            clickView.setVisibility(View.VISIBLE);
            clickView.loadUrl(url);

        } else {
            clickView.setVisibility(View.GONE);
        }
        super.onPostExecute(visibility);
    }
}
