package com.dalravan.smv_lib.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import com.dalravan.smv_lib.SmvLib;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Devices Info
 *
 */
public class DeviceInfo {
    private static Context appContext;
    private static final String TAG = "";

    /**
     * Collects device info, stores it in the preferences and passes it to the callback
     * once the advertising id is available.
     * @param context context needed to read data
     * @param callback receives the collected info
     */
    public static void sendDeviceInfo(Context context,final JsonCallback callback) {
        appContext = context;
        final SharedPreferences.Editor editor = SmvLib.prefs.edit();
        final  JSONObject json  = new JSONObject();
        final Long timestamp = System.currentTimeMillis() / 1000;

        try {
            json.put("device_model", android.os.Build.MODEL);
            json.put("timezone", TimeZone.getDefault().getID());
            json.put("timestamp", timestamp.toString());
            json.put("os_name", "android");
            json.put("os_version", android.os.Build.VERSION.SDK_INT);
            json.put("os_language", Locale.getDefault().getISO3Language());
            json.put("screen_width", getScreenWidth());
            json.put("screen_height", getScreenHeight());
            json.put("screen_dpi", getScreenDpi());

            //Add ADVERTISING_ID
            fetchAdvertisingId(new DeviceIdCallback() {
                @Override
                public void onDeviceIdReady(String id) {
                    try {
                        json.put("", id);
                        editor.putString("",json.getString(""));
                        editor.apply();
                        callback.onInfo(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            editor.putString("device_model",json.getString("device_model"));
            editor.putString("timezone",json.getString("timezone"));
            editor.putString("timestamp",json.getString("timestamp"));
            editor.putString("os_name",json.getString("os_name"));
            editor.putString("os_version",json.getString("os_version"));
            editor.putString("os_language",json.getString("os_language"));
            editor.putString("screen_width",json.getString("screen_width"));
            editor.putString("screen_height",json.getString("screen_height"));
            editor.putString("screen_dpi",json.getString("screen_dpi"));
            editor.putString("app_version",getAppVersion(appContext));

            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Control of current screen width. It firs retrieves size of device, then checks version of OS,
     * and decides the better method to get width. If version of OS is older than API13 (Android 3.2)
     * no relative measure is provided
     * @return current screen width
     */
    private static String getScreenWidth() {
        String result = "";

        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            result = size.x + "";
        } else {
            result = display.getWidth() + "";
        }
        return result;
    }

    /**
     * Control of current screen height. It first retrieves size of device, then checks version of OS,
     * and decides the better method to get height. If version of OS is older than API13 (Android 3.2)
     * no relative measure is provided
     *
     * @return current screen height
     */
    public static String getScreenHeight() {
        String result = "";

        Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            result = size.y + "";
        } else {
            result = display.getHeight() + "";
        }
        return result;
    }

    /**
     * @return Screen density expressed as dots-per-inch.
     */
    private static String getScreenDpi() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi + "";
    }


    /**
     * It's not intended to be sent explicitly as a parameter, it is sent as part of the User-Agent header
     *
     * @return A string containing the version of the OS running on the device
     */
    public static String getOsVersion(){
        String os="";
        try {
            os = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return os;
    }

    /**
     * @return version and build number
     */
    public static String getAppVersion(Context context){
        String info="";
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "." + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * @return receive refers to the lowercase ISO-639-2/T three-letter locale language code from getISO3Language and to the uppercase ISO-3166 3-letter country code from getISO3Country
     */
    public static String getLocale(Context context){
        String str="";
        try {
            str = context.getResources().getConfiguration().locale.getISO3Language() + "_" + context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Retrieves network type.
     * @return network type. wifi, 3G/EDGE, NOT CONNECTION
     */
    public static String getNetworkType(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();

        String marker = "NOT CONNECTION";

        for (android.net.NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    marker = "wifi";
                    return marker;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    marker = "3G/EDGE";
                    return marker;
                }
        }
        return marker;
    }

    /**
     * Fetches the advertising ID from Google Play Services in the background and passes it to the callback.
     * On failure the callback receives an error description or an empty string.
     */
    private static void fetchAdvertisingId(final DeviceIdCallback callback) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                String id = "";
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                } catch (GooglePlayServicesNotAvailableException exceptionGPSNotAvailable) {
                    id = "error: " + "GooglePlayServicesNotAvailableException";
                    exceptionGPSNotAvailable.printStackTrace();
                } catch (GooglePlayServicesRepairableException exceptionGPSRepairable) {
                    id = "error: " + "GooglePlayServicesRepairableException";
                    exceptionGPSRepairable.printStackTrace();
                } catch (IOException exception) {
                    id = "error: " + "IOException";
                    exception.printStackTrace();
                }
                try{
                    id = adInfo.getId();
                }catch (NullPointerException nullPointer){
                    nullPointer.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                callback.onDeviceIdReady(id);
            }

        }.execute();

        Log.d(TAG,"finish");
    }

    private interface DeviceIdCallback{
        public void onDeviceIdReady(String id);
    }

    @FunctionalInterface
    public interface JsonCallback {
        public void onInfo(JSONObject json);
    }

}
