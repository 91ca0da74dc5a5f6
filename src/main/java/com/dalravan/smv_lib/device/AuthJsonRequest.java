/*
 * Volley JSON request that sends HTTP Basic credentials built from the configured OAuth client key
 * and password, plus a User-Agent string. The User-Agent is assembled from DeviceInfo and the app
 * name on first use and then cached in UserAgentHolder for every later request.
 */
package com.dalravan.smv_lib.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.dalravan.smv_lib.SmvLib;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implementation of JsonObjectRequest which solves custom headers
 *
 */

public final class AuthJsonRequest extends JsonObjectRequest {
    /**
     * Used only to build the User-Agent, from which its package info, resources and locale are
     * read.
     */
    private Context context = null;

    public AuthJsonRequest(int method,
                           String url,
                           JSONObject jsonRequest,
                           Context context,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {

        super(method, url, jsonRequest, listener, errorListener);
        this.context = context;
    }

    /**
     * Public over-ridden method for passing custom headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();

        // Key and password are joined with a colon and Base64-encoded with NO_WRAP, so the header
        // value has no line breaks.
        headers.put("Authorization", "Basic " + Base64.encodeToString((SmvLib.config.get(ConfigKey.SMV_OauthClientKey) + ":" + SmvLib.config.get(ConfigKey.SMV_OauthClientPwd)).getBytes(), Base64.NO_WRAP));
        headers.put("User-Agent", buildUserAgent(this.context));

        return headers;
    }

    /**
     * Builds and returns the user agent
     *
     * @return User Agent
     */
    private String buildUserAgent(Context context) {
        if (UserAgentHolder.userAgent == null) {
            // The prefix is stored before the try, and += stores only after its whole right side
            // is evaluated, so a failure leaves just this prefix cached; being non-null, it is
            // reused from then on.
            UserAgentHolder.userAgent = "Android-";
            try {
                UserAgentHolder.userAgent += DeviceInfo.getOsVersion() + " " + SmvLib.config.get(ConfigKey.SMV_AppName) + "-" + DeviceInfo.getAppVersion(context) + " " + DeviceInfo.getLocale(context);
            } catch (Exception e) {
            }
        }
        return UserAgentHolder.userAgent;
    }

    /**
     * Does nothing; the given preferences are ignored.
     *
     * @param prefs the SharedPreferences
     */
    public void applyPreferences(SharedPreferences prefs) {
    }

}
