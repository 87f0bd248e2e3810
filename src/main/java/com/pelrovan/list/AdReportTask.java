/*
 * Posts a report about one listed ad, with a status string, to the ad web service in the
 * background. The task gathers device identifiers, network, build, screen, app version, location
 * and advertising-id values into name/value pairs and sends them with an Accept: application/json
 * header through ClickHandler. The row position chooses the ad id from OnlineAds.adIds. Any
 * failure while building the URL or sending is passed to ErrorReporter, and nothing is returned to
 * the UI thread.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.pelrovan.util.AdIdProvider;
import com.pelrovan.util.AdUtils;
import com.pelrovan.util.ClickHandler;
import com.pelrovan.util.DeviceIdProvider;
import com.pelrovan.util.ErrorReporter;
import com.pelrovan.util.HttpMethod;
import com.pelrovan.util.LocationInfo;
import com.pelrovan.util.SimSerialProvider;
import com.pelrovan.util.VersionInfo;

import java.util.ArrayList;
import java.util.List;

class AdReportTask extends AsyncTask<String, Void, Void> {
    DeviceIdProvider deviceIdProvider;
    Context context;
    final MainActivity activity;
    /**
     * Index into the shared OnlineAds.adIds list, so it must be a valid index there when the task
     * runs.
     */
    int position;

    AdReportTask(MainActivity mainActivity, Context context, int position) {
        this.activity = mainActivity;
        this.deviceIdProvider = new DeviceIdProvider(mainActivity.getApplicationContext());
        this.context = context;
        this.position = position;
    }

    @Override
    protected Void doInBackground(String... strings) {
        ClickHandler clickHandler = new ClickHandler();
        // The caller must pass at least one argument, since the status is read from the first
        // slot; it is sent as the last parameter.
        String status = strings[0];
        List<Pair<String, String>> reqHeaders = new ArrayList<Pair<String, String>>();
        List<Pair<String, String>> params = new ArrayList();
        // The instance is not kept; the values sent later are read from LocationInfo's static
        // fields after this construction.
        new LocationInfo(activity.getApplicationContext());
        String phoneId1 = deviceIdProvider.getDeviceId();
        String phoneId2 = new SimSerialProvider(context).getSecondaryId();
        // The ip parameter is always sent as an empty string from this class.
        String ip = "";
        String networkType = activity.get_network(activity.getApplicationContext());
        String adversion = AdUtils.appVersion;
        String carrierName = AdUtils.getNetworkOperatorName(activity.getApplicationContext());
        String SimOperatorName = AdUtils.getSimOperatorCode(activity.getApplicationContext());
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String screenSize = VersionInfo.getScreenSize(context);
        String packageVersion = VersionInfo.getVersionCode(activity.getApplicationContext());
        String VersionName = VersionInfo.getVersionName(activity.getApplicationContext());
        String sdkVersion = Build.VERSION.SDK;
        String packageName = activity.getPackageName();
        reqHeaders.add(new Pair("Accept", "application/json"));
        params.add(new Pair("phoneId1", phoneId1));
        params.add(new Pair("phoneId2", phoneId2));
        params.add(new Pair("packageName", packageName));
        params.add(new Pair("adId", OnlineAds.adIds.get(position)));
        params.add(new Pair("ip", ip));
        params.add(new Pair("networkType", networkType));
        params.add(new Pair("adversion", adversion));
        params.add(new Pair("carrierName", carrierName));
        params.add(new Pair("SimOperatorName", SimOperatorName));
        params.add(new Pair("manufacturer", manufacturer));
        params.add(new Pair("model", model));
        params.add(new Pair("device", device));
        params.add(new Pair("product", product));
        params.add(new Pair("packageVersion", packageVersion));
        params.add(new Pair("VersionName", VersionName));
        params.add(new Pair("sdkVersion", sdkVersion));
        params.add(new Pair("latitude", LocationInfo.latitude));
        params.add(new Pair("longitude", LocationInfo.longitude));
        params.add(new Pair("city", LocationInfo.city));
        params.add(new Pair("state", LocationInfo.state));
        params.add(new Pair("country", LocationInfo.country));
        params.add(new Pair("cid", LocationInfo.cid));
        params.add(new Pair("mcc", LocationInfo.mcc));
        params.add(new Pair("mnc", LocationInfo.mnc));
        params.add(new Pair("lac", LocationInfo.lac));
        // The advertising id is looked up on this background thread, just before it is appended,
        // so it sits between the location fields and the token.
        String GAI = new AdIdProvider(activity.getApplicationContext()).getAdvertisingId();
        params.add(new Pair("GAI", GAI));
        params.add(new Pair("token_identity", AdUtils.identity));
        params.add(new Pair("screenSize", screenSize));
        params.add(new Pair("status", status));

        try {
            final String wsIndex = AdUtils.getWebServiceChooser(context);
            // The endpoint is built by concatenation, base + chooser index + service path +
            // "adi/", so the chooser's value picks which host variant receives the report.
            clickHandler.request(HttpMethod.POST, AdUtils.webServiceBase+wsIndex+AdUtils.servicePath+"adi/", reqHeaders, params);

        } catch (Exception e) {
            // A second AsyncTask carries the error text, the label "ires web service" and the
            // screen name "List".
            ErrorReporter errorReporter = new ErrorReporter(activity.getApplicationContext());
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                // From Honeycomb on, the reporter runs on the thread pool executor so it can run
                // alongside other tasks instead of waiting in the serial queue.
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ires web service",e.toString(),"List");
            }else{
                errorReporter.execute("ires web service",e.toString(),"List");
            }
            e.printStackTrace();
        }
        return null;
    }
}
