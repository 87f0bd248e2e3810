/*
 * Runs as a background task that takes the apk URL as its only argument. It writes the response
 * body into the download folder under the URL's last path segment, then starts the package
 * installer on that file. setContext must be called before the task executes, because the
 * installer is started from that context, while errors are reported through the ClickView's
 * context. Any failure removes the written file and is reported; the task returns nothing.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.pelrovan.util.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the apk of a banner ad into the download folder and opens the package installer on it.
 */
class DownloadTask extends AsyncTask<String, Void, Void> {
    final ClickView clickView;
    private Context context;

    DownloadTask(ClickView clickView_) {
        clickView = clickView_;
    }

    void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        File file = null;
        try {
            File dir = new File("/mnt/sdcard/Download/");
            dir.mkdirs();
            // The name is everything after the last '/', query string included; for example,
            // ".../app.apk" gives "app.apk".
            file = new File(dir, strings[0].substring(strings[0].lastIndexOf('/') + 1));
            // The canonical check rejects names that resolve anywhere other than inside the
            // folder, such as ".." or an empty name, which would point at the folder itself.
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid file name: " + strings[0]);
            }
            HttpURLConnection con = (HttpURLConnection) new URL(strings[0]).openConnection();
            // Try-with-resources closes both streams before the installer starts, so the file is
            // complete when it is opened.
            try (InputStream is = con.getInputStream();
                 FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Once the name has been computed, file is set, so a failure during the copy or the
            // install start removes what was written.
            if (file != null) {
                file.delete();
            }
            ErrorReporter errorReporter = new ErrorReporter(clickView.getContext());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "banner download", e.toString(), "banner");
            } else {
                errorReporter.execute("banner download", e.toString(), "banner");
            }
        }
        return null;
    }
}
