package com.pelrovan.admob.click.offline;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.pelrovan.util.AdUtils;
import com.pelrovan.sdk.core.util.ConfigLoader;
import com.pelrovan.util.ConnectivityChecker;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.sdk.core.util.StatisticsTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OfflineImageDownloader extends AsyncTask<Void, Void, Void> {
    Context context;
    int limit = 0;

    /**
     * Instantiates a new Offline image downloader.
     *
     * @param context_ the context
     */
    public OfflineImageDownloader(Context context_ , int limit_) {
        this.context = context_;
        this.limit = limit_;
        String Offline_Identity_local = PreferenceManager.getDefaultSharedPreferences(context).getString("Offline_Identity", "");
        saveIdentity(Offline_Identity_local);
    }

    protected Void downloadAll(Void... voids) {
        ConnectivityChecker connectivityChecker = new ConnectivityChecker();
        OfflineAdCache offlineAdCache = new OfflineAdCache(context);

        if (connectivityChecker.isOnline(context)) {
            StatisticsTask statisticsTask = new StatisticsTask(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                statisticsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                statisticsTask.execute();
            }

            ensureDirectory();

            try {
                ConfigLoader configLoader = new ConfigLoader(context);
                Boolean update_flag = configLoader.needsUpdate();

                OfflineAdCache.clearAll();
                OfflineAdCache.loadFromXml();

                for (int i = 0; i < OfflineAdCache.ids.size() && update_flag; i++) {
                    try {
                        downloadFile(OfflineAdCache.images.get(i), fileNameOf(OfflineAdCache.images.get(i)));
                    } catch (Exception e) {
                        ErrorReporter errorReporter = new ErrorReporter(context);
                        String exceptionStr = "downloading Images process";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exceptionStr, e.toString(), "Offline_Banner");
                        } else {
                            errorReporter.execute(exceptionStr, e.toString(), "Offline_Banner");
                        }
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                ErrorReporter errorReporter = new ErrorReporter(context);
                String exceptionStr = "downloading process";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exceptionStr, e.toString(), "Offline_Banner");
                } else {
                    errorReporter.execute(exceptionStr, e.toString(), "Offline_Banner");
                }
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param fileURL  , file url to download
     * @param fileName , orginal file name
     * @desc : this function will download given file by file url and file name
     */
    private void downloadFile(String fileURL, String fileName) throws IOException {
        int newSize = 1;
        File outputFile = null;
        if (isFileCached(fileName)) {
            return;
        }
        try {
            URL url = new URL(fileURL);
            // The connection is cast to HttpURLConnection because setRequestMethod() is not available on URLConnection.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            //connect the HttpURLConnection
            conn.connect();
            newSize = conn.getContentLength();
            conn.disconnect();
            outputFile = new File(context.getFilesDir() + AdUtils.offlineBannerPath, fileName);
            try (InputStream input = new BufferedInputStream(url.openStream(), 10240);
                 FileOutputStream output = new FileOutputStream(outputFile)) {
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }
            }
        } catch (Exception e) {
            if (outputFile != null)
                deleteFile(outputFile.getAbsolutePath());
            throw e;
        }
        // an incomplete file is removed
        if (outputFile != null && outputFile.length() < newSize)
            deleteFile(outputFile.getAbsolutePath());
    }

    /**
     * @param fileName , given file name to check if it is cached
     * @return true if the file is cached , otherwise return false
     * @desc : this function will check the given file if it is exist or not
     */
    private Boolean isFileCached(String fileName) {
        File f = new File(context.getFilesDir() + AdUtils.offlineBannerPath, fileName);
        return f.exists();
    }

    /**
     * @desc this function will be called to make sure the physical path is existed
     */
    public void ensureDirectory() {
        File file = new File(context.getFilesDir() + AdUtils.offlineBannerPath);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * @param filePath : path of the file to delete
     * @desc : this function will delete the given file
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

    /**
     * @param url , the url to extract its file name
     * @return the extracted file name
     * @desc this function will extract the file name from a given url
     */
    String fileNameOf(String url) {
        int lastPosOfSlash = url.lastIndexOf('/');
        String fileName = url.substring(lastPosOfSlash + 1, url.length());
        return fileName;
    }

    private void saveIdentity(String token_identity_current) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Offline_Identity", token_identity_current);
        editor.commit();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return downloadAll();
    }
}
