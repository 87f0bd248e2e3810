/*
 * Downloads an APK for one listed app, opens the system installer, and then watches for the
 * package to appear. doInBackground reads the URL and row position, saves the body to the Download
 * folder under the ad id, checks the activity's cancel flag after each chunk and sets finished or
 * failed. onPostExecute goes to finishDownload, which starts InstallWatcherThread when the
 * download finished, posts PostDownloadRunnable after 30 seconds and updates OnlineAds.statuses.
 * The watcher shares the running flag and handler with this task.
 */
package com.pelrovan.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelrovan.util.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private String appName;
    private int fileSize;
    int position;
    /**
     * These two flags decide what finishDownload does and whether deleteApkFile removes the file,
     * so both must be set before onPostExecute runs.
     */
    Boolean failed = false, finished=false;
    final MainActivity activity;
    /**
     * This value is replaced by the server's content length once the connection opens.
     */
    int totalBytes=100000;
    String packageName;
    protected InstallWatcherThread progressThread;
    protected AtomicBoolean running;
    protected Handler handler;

    public DownloadTask(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.progressThread = new InstallWatcherThread(this);
        this.running = new AtomicBoolean(false);
        this.handler = new InstallHandler(this);
    }

    /**
     * The context must be set before execution, because it starts the installer activity.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        //get the download URL
        try {
            URL url = new URL(strings[0]);
            // The second argument is the row index as decimal text; it chooses both the file name
            // (ad id) and the package that is watched.
            position=Integer.parseInt(strings[1]);
            appName=OnlineAds.adIds.get(position);
            packageName=OnlineAds.packageNames.get(position);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(false);
            con.connect();
            totalBytes = con.getContentLength();
            fileSize = totalBytes;

            final File mediaStorage = new File("/mnt/sdcard/Download/");

            //If directory doesn't exist, create it
            mediaStorage.mkdirs();
            File file = apkFile();

            // Any earlier file with the same name is removed so the new download is not appended
            // to old bytes.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = con.getInputStream();

            byte[] buffer = new byte[1024];
            int len1;
            int total = 0;
            while ((len1 = is.read(buffer)) != -1) {
                total += len1;
                fos.write(buffer, 0, len1);
                int progress = 1;
                Log.d("download zzt oooo",len1+"");
                if(total>totalBytes){total=totalBytes;}
                // The percentage is clamped to 0..100; e.g. 512000 of 1024000 bytes gives
                // (512000.000001 / 1024000) * 100 = 50.
                progress = (int) ((total+0.000001) / totalBytes * 100);
                if(progress>100){
                    progress = 100;
                }

                // Cancel is checked after each chunk of up to 1024 bytes; both flags are cleared
                // so deleteApkFile removes the partial file.
                if((Boolean)activity.cancel.get(position)){
                    failed=false;
                    finished=false;
                    fos.close();
                    is.close();
                    deleteApkFile();
                    return null;
                }
            }

            // A download counts as finished only when the bytes read reach the reported content
            // length.
            if(totalBytes<=total){
                finished=true;
            }


            fos.close();
            is.close();
        } catch (Exception e) {
            Log.e("download app", "list! " + e);
            failed = true;
            // The result code tells the activity "2" when external write permission is held and
            // "0" when it is not.
            if(activity.checkWriteExternalPermission()){
                activity.install_result("2", position);
            }else{
                activity.install_result("0", position);
            }
            return null;
        }

        try {
            // Cancel is checked again so a download cancelled near the end does not open the
            // installer.
            if ((Boolean)activity.cancel.get(position)) {
                return null;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(apkFile()),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorReporter.send(activity, "opening the installer", e, "AppList");
        }

        return null;
    }

    protected void finishDownload(Void aVoid){
        // Runs on the UI thread; a cancelled row gets no watcher, no status change and no delayed
        // follow-up.
        if((Boolean)activity.cancel.get(position)){
            return;
        }
        if(finished){
            // The flag is set before the thread starts, otherwise the watcher's loop would exit at
            // once.
            running.set(true);
            progressThread.start();
        }

        // The follow-up runs 30000 ms later on the Handler of the thread calling this method.
        new Handler().postDelayed(new PostDownloadRunnable(this),30000);

        // Only a file that is unfinished or failed is deleted here; a finished APK stays for the
        // installer.
        deleteApkFile();

        if(finished){
            OnlineAds.statuses.set(position,"2");// downloaded
            activity.adapter.notifyDataSetChanged();
        }else if(failed){
            OnlineAds.statuses.set(position,"4");//failed
            activity.adapter.notifyDataSetChanged();
        }

        super.onPostExecute(aVoid);
    }
    private void deleteApkFile(){
        if( (!finished) || (failed)){
            try {
                File file0=apkFile();
                file0.delete();
            } catch (IOException e) {
                Log.e("download app", "list! " + e);
            }
        }
    }

    /**
     * Resolves the APK path and throws IOException when the ad id would lead out of the Download
     * folder, e.g. a name containing "../".
     */
    private File apkFile() throws IOException {
        File dir = new File("/mnt/sdcard/Download/");
        File file = new File(dir, appName + ".apk");
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + appName);
        }
        return file;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishDownload(aVoid);
    }
}
