/*
 * Coordinates device registration, access-token retrieval and refresh, push-token upload and
 * foreground tracking. initialize stores the context, Volley queue, preferences, config and
 * listener in static fields. The first initialize call then builds the singleton, whose
 * constructor either registers the device (DeviceInfo, then registerDevice, then
 * requestAccessToken) or checks the token and reports ready at once when an endpoint key is
 * already saved. Credentials and tokens pass between these steps through SharedPreferences, and
 * each successful token response arms a one-minute expiry check.
 */
package com.dalravan.smv_lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dalravan.smv_lib.analytics.SmvAnalytics;
import com.dalravan.smv_lib.device.AuthJsonRequest;
import com.dalravan.smv_lib.device.ConfigKey;
import com.dalravan.smv_lib.device.DeviceInfo;
import com.dalravan.smv_lib.device.SmvDevice;
import com.dalravan.smv_lib.device.UserAgentHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmvLib {
    private static final String tag = "";
    /**
     * Set to true only when config holds a non-null proxy base URL; UrlBuilder and both token
     * requests read it to choose between the proxy host and the fixed default host.
     */
    public static boolean useProxy;
    /**
     * Static and never reset, so after one re-registration attempt any later credential rejection
     * reports -33 instead of registering again.
     */
    private static boolean retried = false;
    public static Context appContext;
    private static SmvListener listener;
    public static RequestQueue requestQueue;
    private static SmvLib instance = null;
    /**
     * Values are read by casting per key, so a value of the wrong type for its key throws
     * ClassCastException where it is read.
     */
    public static HashMap<ConfigKey, Object> config;
    public static SharedPreferences prefs;

    private String accessToken;
    private String identityKey;
    private String endpointKey;
    private int expiresIn;
    public static boolean enabled;
    private JSONObject responseJson = null;

    // interval between token expiry checks (1 min)
    private final long refreshIntervalMs = 60000;

    /**
     * False while a fresh registration is running; the first successful token response then calls
     * onReady once and sets it true, which keeps later refreshes from calling onReady again.
     */
    static boolean registered;
    private Handler handler;
    /**
     * Once per interval it checks expiryDate. When less than one minute remains, it fetches a new
     * token instead of rescheduling itself, and the success path of that fetch posts this task
     * again, so the chain keeps going only while fetches succeed.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            Date date = new Date();
            if ((expiryDate.getTime() - date.getTime()) < refreshIntervalMs)
                requestAccessToken(null);
            else
                handler.postDelayed(this, refreshIntervalMs);
        }
    };
    /**
     * Null until the first successful token response; ensureValidToken relies on that null to
     * force a request.
     */
    private Date expiryDate;
    private String identitySecret;
    /**
     * Subtracted from the server's expires_in so that the stored lifetime ends early; for example,
     * 3600 from the server becomes 3500 seconds.
     */
    private final int expiryMarginSeconds = 100;

    /**
     * Must run before any other member, because the constructor, UrlBuilder and Analytics read the
     * static fields set here. On a repeat call the existing instance is kept, and readiness is
     * judged only from the three saved credentials, with no network call. On the first call,
     * readiness is reported later, from the constructor or from the token response.
     */
    public static synchronized SmvLib initialize(Context context,
                                                 RequestQueue volleyRequestQueue,
                                                 SharedPreferences preferences,
                                                 HashMap<ConfigKey, Object> configParameter,
                                                 SmvListener eventListener
    ) {
        listener = eventListener;
        requestQueue = volleyRequestQueue;
        prefs = preferences;
        appContext = context;
        config = configParameter;

        FirebaseApp.initializeApp(context);

        HashMap<String, Boolean> parameters = new HashMap<>();
        parameters.put("google", (Boolean) config.get(ConfigKey.SMV_Analytics_Google));
        parameters.put("", (Boolean) config.get(ConfigKey.SMV_Analytics_Piwik));

        SmvAnalytics.Companion.getInstance().init(appContext, parameters);
        // useProxy is set before the cast, so if the proxy value is not a String the cast throws
        // and the catch turns proxy use back off.
        try {
            if(config.containsKey(ConfigKey.SMV_BaseUrlProxy) && config.get(ConfigKey.SMV_BaseUrlProxy) != null) {
                Log.d(tag, "Using proxy");

                useProxy = true;
                UserAgentHolder.proxyBaseUrl = (String)config.get(ConfigKey.SMV_BaseUrlProxy);
            }
        } catch (Exception e) {
            Log.d(tag, "Not using proxy");

            useProxy = false;
        }
        if(instance == null) {
            instance = new SmvLib();
        } else {
            // All three saved credentials must be present and non-blank for onReady; otherwise
            // onError fires, yet the existing instance is still returned.
            String lastIdentityKey = prefs.getString("identity_key", "");
            String lastEndpointKey = prefs.getString("endpoint_key", "");
            String lastIdentitySecret = prefs.getString("identity_secret", "");
            // Si des données de connection sont presente, et suffisantes on peut quitter
            if (!"".equals(lastIdentityKey) && !"".equals(lastIdentitySecret) && !"".equals(lastEndpointKey)){
                listener.onReady(instance);
                SmvAnalytics.Companion.getInstance().smvLibInitialized();
            } else {
                listener.onError(new Error("An error occurs with the SmvLib"));
            }
        }
        return instance;
    }

    /**
     * Runs inside initialize after the static fields are set. With no saved endpoint key it starts
     * the registration chain and leaves onReady to the token response. Otherwise it reports ready
     * at once while a token check runs in the background, and the results of that check are
     * ignored.
     */
    protected SmvLib() {
        // Turns on Volley's verbose logging for the whole process.
        VolleyLog.DEBUG = true;
        UrlBuilder.setContext(appContext);
        Analytics.getInstance().init(appContext, false);

        if(isEnabled()) {
            if(prefs.getString("endpoint_key", "").equals("")) {
                DeviceInfo.sendDeviceInfo(appContext, new DeviceInfo.JsonCallback() {
                    @Override
                    public void onInfo(JSONObject jsonObject) {
                        registerDevice(jsonObject);
                    }
                });
                registered = false;
            } else {
                SmvAnalytics.Companion.getInstance().logNewSession();

                registered = true;
                // expiryDate is still null on a new instance, so this always requests a token.
                // Because registered is already true, that response will not call onReady a second
                // time.
                ensureValidToken(new SmvListener.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                listener.onReady(this);
                SmvAnalytics.Companion.getInstance().smvLibInitialized();
            }
        }
    }

    /**
     * Posts the device info JSON to the init URL. When the reply status matches, it saves the
     * identity key, endpoint key and secret, uploads the push token if Firebase has one, then
     * requests the first access token. Error codes -21, -22 and -23 mark a transport failure, an
     * unparseable reply and a non-matching status.
     */
    private void registerDevice(JSONObject json) {
        String url = UrlBuilder.buildInitUrl();
        SharedPreferences.Editor editor = prefs.edit();

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if(status.equals("")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        identityKey = data.getString("identity_key");
                        endpointKey = data.getString("endpoint_key");
                        identitySecret = data.getString("identity_secret");

                        // apply updates the in-memory preferences at once, so requestAccessToken,
                        // which reads the credentials back from prefs rather than from these
                        // fields, sees them right away.
                        editor.putString("endpoint_key", endpointKey);
                        editor.putString("identity_key", identityKey);
                        editor.putString("identity_secret", identitySecret);
                        editor.apply();

                        if(FirebaseInstanceId.getInstance().getToken() != null)
                            sendRegistrationId();

                        requestAccessToken(null);
                    } else {
                        listener.onError(new Error(" (-23)"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(new Error(" (-22)"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError(new Error(" (-21)"));
            }
        });

        // A 12.5 second timeout, zero retries and a zero backoff multiplier give exactly one
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                12500, 0, 0));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Exchanges the saved identity key and secret for an access token. A rejection code starts one
     * re-registration, which ends by calling this method again. Code 200 stores the token, arms
     * refreshTask and sets expiryDate. The callback, when given, hears every failure; the listener
     * hears -33 and -32 only after a retry, and -31 only on a transport failure with no callback.
     */
    private void requestAccessToken(final SmvListener.Callback callback) {
        Map<String, ?> prefsMap = prefs.getAll();
        String lastIdentityKey = (String) prefsMap.get("identity_key");
        String lastIdentitySecret = (String) prefsMap.get("identity_secret");

        Uri.Builder builder = new Uri.Builder();

        if(useProxy) {
            builder.scheme("https")
                    .authority(UserAgentHolder.proxyBaseUrl)
                    .appendEncodedPath("oauth")
                    .appendEncodedPath("token.php");
        } else {
            builder.scheme("https")
                    .authority("oauth.vendor.example")
                    .appendEncodedPath("token.php");
        }

        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "endpoint_credentials");
        params.put("identity_key", lastIdentityKey);
        params.put("secret", lastIdentitySecret);

        final SharedPreferences.Editor editor = prefs.edit();

        AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.POST, builder.toString(), new JSONObject(params), appContext, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if(code == 400 || code == 401 || code == 402 || code == 403 || code == 417) {
                        if(retried) {
                            listener.onError(new Error(" (-33)"));
                        } else {
                            DeviceInfo.sendDeviceInfo(appContext, new DeviceInfo.JsonCallback() {
                                @Override
                                public void onInfo(JSONObject jsonObject) {
                                    registerDevice(jsonObject);
                                }
                            });
                            retried = true;
                        }
                    } else if(code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        accessToken = data.getString("access_token");
                        // For example, expires_in 3600 is stored as 3500, and expiryDate becomes
                        // now plus 3,500,000 ms.
                        expiresIn = data.getInt("expires_in") - expiryMarginSeconds;

                        editor.putString("access_token", accessToken);
                        editor.putInt("expires_in", expiresIn);
                        editor.apply();

                        if(!registered) {
                            SmvAnalytics.Companion.getInstance().logNewSession();
                            listener.onReady(instance);
                            SmvAnalytics.Companion.getInstance().smvLibInitialized();
                            registered = true;
                        }
                        // Handler() binds to the current thread's Looper; Volley delivers
                        // responses on the main thread by default.
                        handler = new Handler();
                        handler.postDelayed(refreshTask, refreshIntervalMs);

                        expiryDate = new Date(System.currentTimeMillis() + expiresIn * 1000);

                        if(callback != null) {
                            callback.onSuccess();
                        }
                    }
                    // Any code other than 200, including the rejection codes that start
                    // re-registration, reports failure to the callback.
                    if(code != 200 && callback != null) {
                        callback.onError();
                    }
                } catch (JSONException e) {
                    // A parse failure reaches the listener only if a re-registration has already
                    // been attempted.
                    if(retried)
                        listener.onError(new Error(" (-32)"));
                    if(callback != null)
                        callback.onError();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(callback != null) {
                    callback.onError();
                } else {
                    listener.onError(new Error(" (-31)"));
                }
            }
        });

        jsonObjectRequest.applyPreferences(prefs);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                12500, 0, 0));

        // Clears the whole cache shared by this queue, so the cached responses of every other
        // request are dropped too.
        requestQueue.getCache().clear();

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Adding 0x100 before formatting forces three hex digits, and substring(1) keeps the last two,
     * so each byte gives exactly two lowercase digits; for example, 0x0A becomes 10a and then 0a.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (byte aByte : bytes) {
            String hex = Integer.toString((aByte & 0xFF) + 0x100, 16).substring(1);
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * getBytes uses the platform default charset (UTF-8 on Android), and the result is 64
     * lowercase hex characters.
     */
    public static String sha256(String base) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(base.getBytes());
        return toHex(digest.digest());
    }

    /**
     * Hashes the code with the configured salt appended, saves that hash through SmvDevice, and
     * sends it with the given identity key as msisdn credentials. On code 200 it stores the token
     * and arms refreshTask like requestAccessToken does, but it never re-registers or calls the
     * listener. Later automatic refreshes go through requestAccessToken, which reads identity_key
     * and identity_secret from prefs.
     */
    public void loginWithMsisdn(final String identityKey, final String code, final SmvListener.Callback callback) {
        String secret = null;
        try {
            secret = sha256(code + config.get(ConfigKey.SMV_Salt));
            SmvDevice.Companion.saveSecret(appContext, secret);
        } catch (NoSuchAlgorithmException e) {
            callback.onError();
        }

        Uri.Builder builder = new Uri.Builder();

        if(useProxy) {
            builder.scheme("https")
                    .authority(UserAgentHolder.proxyBaseUrl)
                    .appendEncodedPath("oauth")
                    .appendEncodedPath("token.php");
        } else {
            builder.scheme("https")
                    .authority("oauth.vendor.example")
                    .appendEncodedPath("token.php");
        }

        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "msisdn_credentials");
        params.put("identity_key", identityKey);
        params.put("secret", secret);

        final SharedPreferences.Editor editor = prefs.edit();

        AuthJsonRequest jsonObjectRequest = new AuthJsonRequest(Request.Method.POST, builder.toString(), new JSONObject(params), appContext, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if(code == 400 || code == 401 || code == 402 || code == 403 || code == 417) {
                        if(callback != null) {
                            callback.onError();
                        }
                    } else if(code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        accessToken = data.getString("access_token");
                        expiresIn = data.getInt("expires_in") - expiryMarginSeconds;

                        editor.putString("access_token", accessToken);
                        editor.putInt("expires_in", expiresIn);
                        editor.apply();

                        handler = new Handler();
                        handler.postDelayed(refreshTask, refreshIntervalMs);

                        expiryDate = new Date(System.currentTimeMillis() + expiresIn * 1000);

                        if(callback != null) {
                            callback.onSuccess();
                        }
                    }
                } catch (JSONException e) {
                    if(callback != null) {
                        callback.onError();
                    }
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(callback != null) {
                    callback.onError();
                }
            }
        });

        jsonObjectRequest.applyPreferences(prefs);

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                12500, 0, 0));

        requestQueue.getCache().clear();

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * While expiryDate is null the subtraction throws, and the catch leaves diff at 0, so a token
     * is requested. Otherwise a token is requested when less than one minute remains; for example,
     * 30 s left gives 30000, which is below 60000. callback must be non-null, because the success
     * branch calls it directly.
     */
    public void ensureValidToken(final SmvListener.Callback callback) {
        Date now = new Date();
        long diff = 0;

        try {
            diff = (expiryDate.getTime() - now.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(diff < refreshIntervalMs) {
            requestAccessToken(callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Static, so the token-refresh service can call it without the instance, but it needs
     * requestQueue and prefs from initialize. It does nothing while Firebase has no token, and the
     * reply is only logged.
     */
    public static void sendRegistrationId() {
        Log.d(tag, "sendRegistrationIdToBackend");

        if(FirebaseInstanceId.getInstance().getToken() != null) {
            String query = UrlBuilder.buildNotificationTokenUrl(FirebaseInstanceId.getInstance().getToken());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(query, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            Log.d(tag, "sendRegistrationIdToBackend onResponse");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(tag, "sendRegistrationIdToBackend onErrorResponse ");
                    // networkResponse is null when no HTTP reply arrived, for example after a
                    // timeout.
                    if (volleyError.networkResponse != null) {
                        Log.d(tag, new String(volleyError.networkResponse.data));
                    }
                }
            });

            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Infers foreground state by comparing resume and stop counts. It logs a new analytics session
     * when the app returns more than five minutes after going to the background.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        private static final String tag = "";

        private int stoppedCount;
        private int resumedCount;
        private java.sql.Date sessionExpiry = null;
        private Activity currentActivity = null;

        public ActivityTracker(){
            stoppedCount = 0;
            resumedCount = 0;
        }

        /**
         * Both counts only grow; for example, two resumes and two stops give false, and a third
         * resume gives true.
         */
        public boolean isForeground() {
            return resumedCount > stoppedCount;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {
            resumedCount++;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The first activity ever started is stored and never replaced, so session checks run
            // only when an activity of that same class starts again.
            if (currentActivity == null) {
                currentActivity = activity;
            } else if (currentActivity.getClass().equals(activity.getClass())) {
                java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
                // A start after the stored expiry logs a new session and clears the expiry.
                // Otherwise the session flag is set valid, but only when the named class is
                // already loaded.
                if (sessionExpiry != null && date.after(sessionExpiry)) {
                    SmvAnalytics.Companion.getInstance().logNewSession();
                    sessionExpiry = null;
                } else if(isClassLoaded("SMV_Analytics$isStatsSessionOK")) {
                    Analytics.sessionValid = true;
                }
            }
        }

        /**
         * Calls the protected ClassLoader.findLoadedClass reflectively on the system class loader,
         * which reports only classes that this loader has already loaded and never loads one
         * itself. Any reflection failure yields false.
         */
        private boolean isClassLoaded(String className) {
            Method findMethod;
            boolean classLoaded = false;
            try {
                findMethod = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
                findMethod.setAccessible(true);
                Object test = findMethod.invoke(ClassLoader.getSystemClassLoader(), className);
                classLoaded = (test != null);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return classLoaded;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            stoppedCount++;
            Log.w("test", "application is being backgrounded: " + (resumedCount == stoppedCount));
            // Counts being equal means backgrounded; for example, 3 resumes and 3 stops set the
            // expiry to now plus 300000 ms.
            if(!isForeground()) {
                sessionExpiry = new java.sql.Date(System.currentTimeMillis() + 5 * 60 * 1000);
                if(isClassLoaded("SMV_Analytics$isStatsSessionOK")) {
                    Analytics.sessionValid = false;
                }
            } else {
                sessionExpiry = null;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
    }

    /**
     * Always true, so the constructor's registration logic always runs.
     */
    private boolean isEnabled() {
        return true;
    }

}
