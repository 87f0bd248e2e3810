/*
 * Turns taps on links inside a ClickView's WebView into device actions. Move events are consumed,
 * other non-release events pass through, and on release the WebView's hit test is read. For an
 * anchor whose target splits on ';' into more than three parts, the fourth part becomes
 * clickView.token, an AdRequestTask reports the click, and the second part selects an Intent built
 * from the third. Returning true marks the tap as handled; every other path returns false, so the
 * WebView processes the event itself.
 */
package com.pelrovan.admob.click;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.pelrovan.util.ErrorReporter;

/**
 * Handles taps on the ad links of a ClickView.
 */
class ClickTouchListener implements View.OnTouchListener {
    final ClickView clickView;

    ClickTouchListener(ClickView clickView_) {
        clickView = clickView_;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // drag events are consumed here
        if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
            //noinspection ConstantConditions
            return (event.getAction() == MotionEvent.ACTION_MOVE);
        }

        // Down and other actions go back to the WebView, so only the release of a tap triggers
        // handling, once per tap.
        if ((event.getAction() != MotionEvent.ACTION_UP)) {
            return false;
        }
        // The listener must be attached to a WebView; any other view throws ClassCastException
        // here.
        WebView wv = (WebView) v;

        WebView.HitTestResult hr = wv.getHitTestResult();

        // Type 0 is WebView.HitTestResult.UNKNOWN_TYPE, meaning nothing recognizable lies under
        // the touch, so the event is not handled.
        if (hr != null && hr.getType() != 0) {
            if (hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                // The link carries the action, its target and the ad id, separated by ';'.
                String[] urlParts = hr.getExtra().split(";");
                // For example "x;call;12345;77" splits into four parts, sets the token to "77",
                // reports the click and opens tel:12345; a target with three or fewer parts does
                // nothing.
                if (urlParts.length > 3) {

                    // The token has to be set before AdRequestTask is built, because its
                    // constructor reads it; the sms and email texts below also append it.
                    this.clickView.token = urlParts[3];

                    // The report starts before any activity is launched, so the click is reported
                    // even if the launch below fails.
                    AdRequestTask rt = new AdRequestTask(clickView);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        rt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        rt.execute();
                    }
                    try {

                        // A second part that matches no case launches nothing, yet the tap still
                        // returns true after the report.
                        switch (urlParts[1]) {

                            case "view": {
                                Intent[] intents = {new Intent(Intent.ACTION_VIEW)};
                                // The intent goes to redirector.resolveUrl in a one-element array
                                // together with the trimmed target; the returned string becomes
                                // the data, and whatever intent sits in slot 0 after the call is
                                // the one started.
                                intents[0].setData(Uri.parse(clickView.redirector.resolveUrl(intents, urlParts[2].trim())));
                                this.clickView.getContext().startActivity(intents[0]);
                                break;
                            }
                            case "video": {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(urlParts[2].trim()), "video/*");
                                this.clickView.getContext().startActivity(intent);
                                break;
                            }
                            case "call": {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("tel:" + urlParts[2].trim()));
                                this.clickView.getContext().startActivity(intent);
                                break;
                            }
                            case "sms": {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The message body is a fixed text followed by the token,
                                // addressed to the number in the third part.
                                String text = "درخواست اطلاعات بیشتر برای تبلیغ  " + clickView.token;
                                intent.setType("vnd.android-dir/mms-sms");
                                intent.putExtra("address", urlParts[2].trim());
                                intent.putExtra("sms_body", text);
                                this.clickView.getContext().startActivity(intent);
                                break;
                            }
                            case "email": {
                                Intent intent = new Intent(Intent.ACTION_SEND); //create the intent
                                intent.setType("text/html");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{urlParts[2].trim()});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر برای تبلیغ  " + clickView.token);
                                intent.putExtra(Intent.EXTRA_TEXT, "درخواست اطلاعات بیشتر");
                                // The chooser lets the user pick the mail app instead of Android
                                // choosing a default.
                                this.clickView.getContext().startActivity(Intent.createChooser(intent, "Send Email"));
                                break;
                            }
                            case "edit": {
                                Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                                intent.setData(Uri.parse(urlParts[2].trim()));
                                this.clickView.getContext().startActivity(intent);
                                break;
                            }
                            // The trimmed third part is passed as the download task's only
                            // argument.
                            case "download_install":
                                DownloadTask downloadTask = new DownloadTask(this.clickView);
                                downloadTask.setContext(clickView.getContext());
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                    downloadTask.execute(urlParts[2].trim());
                                } else {
                                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlParts[2].trim());
                                }
                                break;

                        }
                    } catch (Exception e) {
                        // Any failure, such as no activity able to handle the intent, is reported,
                        // and the tap still counts as handled.
                        ErrorReporter.send(clickView.getContext(), "banner click", e, "banner");
                    }
                    return true;
                }


                // An anchor that is not in the expected format falls through to the WebView, and
                // no click is reported.
                return false;
            }
        }
        return false;

    }
}
