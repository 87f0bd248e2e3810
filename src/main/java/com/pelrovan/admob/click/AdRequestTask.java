/*
 * Gathers device, network, app and location details on a background thread and posts them with the
 * clicked ad's token as form parameters to a web service endpoint. ClickTouchListener creates the
 * task right after it stores the link's ad id in clickView.token. The constructor copies that
 * token into adId, so a later tap that changes the token does not affect a task already created.
 * Any exception thrown while choosing the endpoint or sending the request goes to ErrorReporter,
 * which runs as its own AsyncTask, and the task returns null either way.
 */
package com.pelrovan.admob.click;

import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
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

/**
 * Reports an ad click together with device information to the web service.
 */
class AdRequestTask extends AsyncTask<Void, Void, Void> {
    final ClickView clickView;
    final String adId;

    AdRequestTask(ClickView clickView_) {
        clickView = clickView_;
        // The token is read on the thread that creates the task, not in doInBackground, so the
        // reported adId is the one current when the tap was handled.
        adId = clickView_.token;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // Each report stores a fresh ClickHandler on the view, replacing the one the previous
        // click left there; the request below is sent through this field.
        clickView.statusHandler = new ClickHandler();

        SimSerialProvider simSerialProvider = new SimSerialProvider(clickView.getContext());
        String phoneid2 = simSerialProvider.getSecondaryId();

        // Params is an ordered list of key/value pairs, so keys reach the request in the order
        // they are added below, and duplicate keys would not be merged.
        ArrayList<Pair<String, String>> Params = new ArrayList<>();
        ArrayList<Pair<String, String>> Headers = new ArrayList<>();
        DeviceIdProvider deviceIdProvider = new DeviceIdProvider(clickView.getContext());
        LocationInfo locationInfo = new LocationInfo(clickView.getContext());
        String phoneid1 = deviceIdProvider.getDeviceId();
        String networkType = clickView.getNetworkTypeName(clickView.getContext());
        String carrierName = AdUtils.getNetworkOperatorName(clickView.getContext());
        String simOperatorName = AdUtils.getSimOperatorCode(clickView.getContext());
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String Version = VersionInfo.getVersionCode(clickView.getContext());
        String VersionName = VersionInfo.getVersionName(clickView.getContext());
        String Resolutions = VersionInfo.getScreenSize(clickView.getContext());
        String sdkVersion = Build.VERSION.SDK;
        String packageName = clickView.getContext().getPackageName();
        String androidId = Settings.Secure.getString(clickView.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The single header asks for a JSON reply.
        Headers.add(new Pair<>("Accept", "application/json"));
        Params.add(new Pair<>("phoneId1", phoneid1));
        Params.add(new Pair<>("phoneId2", phoneid2));
        Params.add(new Pair<>("packageName", clickView.getContext().getPackageName()));
        Params.add(new Pair<>("adId", adId));
        // The ip parameter is always sent as an empty string.
        Params.add(new Pair<>("ip", ""));
        Params.add(new Pair<>("networkType", networkType));
        Params.add(new Pair<>("adversion", AdUtils.appVersion));
        Params.add(new Pair<>("carrierName", carrierName));
        Params.add(new Pair<>("SimOperatorName", simOperatorName));
        Params.add(new Pair<>("manufacturer", manufacturer));
        Params.add(new Pair<>("model", model));
        Params.add(new Pair<>("device", device));
        Params.add(new Pair<>("product", product));
        Params.add(new Pair<>("Version", Version));
        Params.add(new Pair<>("VersionName", VersionName));
        Params.add(new Pair<>("sdkVersion", sdkVersion));
        Params.add(new Pair<>("latitude", LocationInfo.latitude));
        Params.add(new Pair<>("longitude", LocationInfo.longitude));
        Params.add(new Pair<>("city", LocationInfo.city));
        Params.add(new Pair<>("state", LocationInfo.state));
        Params.add(new Pair<>("country", LocationInfo.country));
        Params.add(new Pair<>("cid", LocationInfo.cid));
        Params.add(new Pair<>("mcc", LocationInfo.mcc));
        Params.add(new Pair<>("mnc", LocationInfo.mnc));
        Params.add(new Pair<>("lac", LocationInfo.lac));
        AdIdProvider client = new AdIdProvider(clickView.getContext().getApplicationContext());
        String GAI = client.getAdvertisingId();
        Params.add(new Pair<>("GAI", GAI));
        // token_identity is taken from the static ClickView.identity, which all ClickView
        // instances share, not from this view.
        Params.add(new Pair<>("token_identity", ClickView.identity));
        Params.add(new Pair<>("screenSize", Resolutions));

        try {
            // The URL is plain concatenation of base, chooser value, service path and the fixed
            // segment "pbaci/"; for example base "B", chooser "C" and path "P" give "BCPpbaci/".
            String webServiceChooser = AdUtils.getWebServiceChooser(clickView.getContext());
            clickView.statusHandler.request(HttpMethod.POST, AdUtils.webServiceBase + webServiceChooser + AdUtils.servicePath + "pbaci" + "/", Headers, Params);
        } catch (Exception e) {
            ErrorReporter errorReporter = new ErrorReporter(clickView.getContext());
            String exceptionStr = "aci webservice";
            // From Honeycomb on, the report is put on the thread pool so it runs in parallel
            // rather than queuing behind other serial tasks; older versions call execute().
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                errorReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exceptionStr, e.toString(), "banner");
            } else {
                errorReporter.execute(exceptionStr, e.toString(), "banner");
            }
            e.printStackTrace();
        }
        return null;

    }
}
