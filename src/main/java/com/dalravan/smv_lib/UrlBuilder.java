/*
 * Builds the HTTPS addresses the library calls, each choosing between the proxy host and a fixed
 * default host through SmvLib.useProxy. It relies on state set by SmvLib.initialize: config for
 * the app key, prefs for the stored token and identity key, and UserAgentHolder.proxyBaseUrl.
 */
package com.dalravan.smv_lib;

import android.content.Context;
import android.net.Uri;

import com.dalravan.smv_lib.device.ConfigKey;
import com.dalravan.smv_lib.device.UserAgentHolder;

import java.util.HashMap;

public class UrlBuilder {
    private static final String tag = "";

    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * The proxy form puts an api segment before the same path the direct host uses.
     * appendEncodedPath adds the app key as given, without percent-encoding.
     */
    public static String buildInitUrl() {
        Uri.Builder builder = new Uri.Builder();

        if(SmvLib.useProxy) {
            builder.scheme("https")
                    .authority(UserAgentHolder.proxyBaseUrl)
                    .appendEncodedPath("api")
                    .appendEncodedPath("")
                    .appendEncodedPath("client")
                    .appendEncodedPath("device")
                    .appendEncodedPath("init")
                    .appendEncodedPath((String)SmvLib.config.get(ConfigKey.SMV_AppKey));
        } else {
            builder.scheme("https")
                    .authority("api.vendor.example")
                    .appendEncodedPath("")
                    .appendEncodedPath("client")
                    .appendEncodedPath("device")
                    .appendEncodedPath("init")
                    .appendEncodedPath((String)SmvLib.config.get(ConfigKey.SMV_AppKey));
        }

        return builder.toString();
    }

    /**
     * Joins base, id and the stored token with hyphens into one path segment. Before any token is
     * saved, the default 0 takes its place; for example, base a and id 7 give index-a-7-0-0.
     */
    public static String buildIndexUrl(String base, String id) {
        return Uri.parse("https://apps.vendor.example/index-" + base + "-" + id + "-0-" + SmvLib.prefs.getString("access_token", "0") + "").toString();
    }

    /**
     * Keeps any existing query and adds access_token; when no token is stored, the literal text
     * null is sent.
     */
    public static String appendAccessToken(String originUrl) {
        return Uri.parse(originUrl).buildUpon().appendQueryParameter("access_token", SmvLib.prefs.getString("access_token", "null")).build().toString();
    }

    /**
     * Carries everything in query parameters. The proxy form adds an apps/ path, while the direct
     * form targets the host root. device_token is the saved identity key, or a placeholder when
     * none is saved.
     */
    public static String buildNotificationTokenUrl(String notificationToken) {
        Uri.Builder builder = new Uri.Builder();

        if(SmvLib.useProxy) {
            builder.scheme("https")
                    .authority(UserAgentHolder.proxyBaseUrl)
                    .appendEncodedPath("apps/")
                    .appendQueryParameter("", "setNotificationToken")
                    .appendQueryParameter("type", "android")
                    .appendQueryParameter("notification_token", notificationToken)
                    .appendQueryParameter("device_token", SmvLib.prefs.getString("identity_key", "no_identity_key"))
                    .appendQueryParameter("device_status", "prod");
        } else {
            builder.scheme("https")
                    .authority("apps.vendor.example")
                    .appendQueryParameter("", "setNotificationToken")
                    .appendQueryParameter("type", "android")
                    .appendQueryParameter("notification_token", notificationToken)
                    .appendQueryParameter("device_token", SmvLib.prefs.getString("identity_key", "no_identity_key"))
                    .appendQueryParameter("device_status", "prod");
        }

        return builder.toString();
    }

    /**
     * Unlike the other builders this uses appendPath, which percent-encodes each segment,
     * including the app key and the type value taken from content.
     */
    public static String buildStatisticUrl(HashMap<String, String> content) {
        Uri.Builder builder = new Uri.Builder();

        if(SmvLib.useProxy) {
            builder.scheme("https")
                    .authority(UserAgentHolder.proxyBaseUrl)
                    .appendPath("api")
                    .appendPath("")
                    .appendPath("client")
                    .appendPath((String)SmvLib.config.get(ConfigKey.SMV_AppKey))
                    .appendPath("statistic")
                    .appendPath(content.get("type"));
        } else {
            builder.scheme("https")
                    .authority("api.vendor.example")
                    .appendPath("")
                    .appendPath("client")
                    .appendPath((String)SmvLib.config.get(ConfigKey.SMV_AppKey))
                    .appendPath("statistic")
                    .appendPath(content.get("type"));
        }

        return builder.toString();
    }

    /**
     * Follows the hyphen pattern of buildIndexUrl with a live prefix. The proxy form adds an apps
     * path, and a missing token becomes null rather than 0.
     */
    public static String buildLiveUrl(String itemId) {
        Uri url = null;
        if(SmvLib.useProxy) {
            url = Uri.parse("https://" + UserAgentHolder.proxyBaseUrl + "/apps/index-live-" + itemId + "-0-" + SmvLib.prefs.getString("access_token", "null") + "");
        } else {
            url = Uri.parse("https://apps.vendor.example/index-live-" + itemId + "-0-" + SmvLib.prefs.getString("access_token", "null") + "");
        }
        return url.toString();
    }
}
