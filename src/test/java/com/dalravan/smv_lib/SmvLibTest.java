/*
 * Tests SmvLib's start-up against the test backend. It covers device registration, the values
 * stored in the mSharedPreference file, token refresh and refusal, SMS login and the optional
 * proxy host. The private initialize records onReady and onError into shared references that the
 * tests poll. The static config and initialized helpers let other test classes start SmvLib the
 * same way. Backend request logs are counted by substring to check how many registration and token
 * calls were made.
 */
package com.dalravan.smv_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.toolbox.Volley;
import com.dalravan.smv_lib.device.ConfigKey;

import ci.mtn.mobiletv.services.SmvService;
import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SmvLibTest {
    private Backend backend;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Set by onReady. It stays null when initialization ends in an error.
     */
    private final AtomicReference<SmvLib> ready = new AtomicReference<>();
    private final AtomicReference<Error> error = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
        // Same preference file that is handed to SmvLib, so the tests read exactly what it stored.
        prefs = context.getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE);
    }

    /** The ConfigKey values MainActivity hands to SmvLib. */
    public static HashMap<ConfigKey, Object> config() {
        HashMap<ConfigKey, Object> config = new HashMap<>();
        config.put(ConfigKey.SMV_AnalyticsID, "UA-00000000-1");
        config.put(ConfigKey.SMV_AppName, "MTN TV");
        config.put(ConfigKey.SMV_AppKey, "YOUR_APP_KEY");
        // Client key, password and salt are taken from Backend's constants, so the app side and
        // the backend share the same values.
        config.put(ConfigKey.SMV_OauthClientKey, Backend.CLIENT_KEY);
        config.put(ConfigKey.SMV_OauthClientPwd, Backend.CLIENT_PWD);
        config.put(ConfigKey.SMV_Salt, Backend.SALT);
        config.put(ConfigKey.SMV_Analytics_Google, true);
        config.put(ConfigKey.SMV_Analytics_Piwik, false);
        return config;
    }

    /** SmvLib initialized as MainActivity does it, once it is ready. */
    public static SmvLib initialized(Context context) {
        AtomicReference<SmvLib> ready = new AtomicReference<>();
        SmvLib.initialize(context, Volley.newRequestQueue(context), context.getSharedPreferences("mSharedPreference",
                Context.MODE_PRIVATE), config(), new SmvListener() {
                    @Override
                    public void onReady(SmvLib smvLib) {
                        ready.set(smvLib);
                    }

                    @Override
                    public void onError(Error error) {
                        // The error is rethrown from the callback instead of being recorded, so
                        // initialized has no failure result to hand back.
                        throw error;
                    }
                });
        // Polls until onReady has stored the instance, then returns it.
        AppHost.waitFor("SmvLib ready", () -> ready.get() != null);
        return ready.get();
    }

    /**
     * Unlike initialized, this keeps errors in the error field so that a test can assert on them.
     */
    private void initialize(HashMap<ConfigKey, Object> config) {
        SmvLib.initialize(context, Volley.newRequestQueue(context), prefs, config, new SmvListener() {
            @Override
            public void onReady(SmvLib smvLib) {
                ready.set(smvLib);
            }

            @Override
            public void onError(Error e) {
                error.set(e);
            }
        });
    }

    /**
     * Counts the logged requests that contain the substring. For example, "token.php" counts every
     * token request.
     */
    private long count(String request) {
        return backend.requests().stream().filter(r -> r.contains(request)).count();
    }

    @Test
    public void initializeRegistersTheDeviceAndGetsAToken() {
        initialize(config());
        AppHost.waitFor("onReady", () -> ready.get() != null);
        assertFalse(prefs.getString("identity_key", "").isEmpty());
        assertFalse(prefs.getString("endpoint_key", "").isEmpty());
        assertFalse(prefs.getString("identity_secret", "").isEmpty());
        assertFalse(prefs.getString("access_token", "").isEmpty());
        assertEquals(java.util.TimeZone.getDefault().getID(), prefs.getString("timezone", ""));
        // Registration must call the device init endpoint exactly once, with the configured app
        // key in the path.
        assertEquals(1, count("/client/device/init/YOUR_APP_KEY"));
    }

    @Test
    public void ensureValidTokenRefreshesATokenAboutToExpireAndReportsARefusal() {
        backend.setTokenLifetime(130); // SmvLib keeps 100 s of margin: 30 s left
        initialize(config());
        AppHost.waitFor("onReady", () -> ready.get() != null);
        SmvLib smvLib = ready.get();
        String first = prefs.getString("access_token", "");
        AtomicBoolean refreshed = new AtomicBoolean();
        AtomicBoolean refused = new AtomicBoolean();
        SmvListener.Callback callback = new SmvListener.Callback() {
            @Override
            public void onError() {
                refused.set(true);
            }

            @Override
            public void onSuccess() {
                refreshed.set(true);
            }
        };
        // With 30 s left, the token is treated as about to expire, so this call fetches a new one.
        // The count of 2 is the start-up token plus this refresh.
        smvLib.ensureValidToken(callback);
        AppHost.waitFor("the refreshed token", refreshed::get);
        assertNotEquals(first, prefs.getString("access_token", ""));
        assertEquals(2, count("token.php"));

        // Once the backend refuses tokens, the same callback must receive onError instead.
        backend.setRefuseTokens(true);
        smvLib.ensureValidToken(callback);
        AppHost.waitFor("the refusal", refused::get);
    }

    @Test
    public void aRefusedTokenReRegistersOnceThenReportsTheError() {
        // If tokens are refused from the start, SmvLib registers the device again once and then
        // reports an error whose message contains -33, without ever calling onReady.
        backend.setRefuseTokens(true);
        initialize(config());
        AppHost.waitFor("the error", () -> error.get() != null);
        assertTrue(error.get().getMessage().contains("-33"));
        assertEquals(2, count("/client/device/init/"));
        assertEquals(null, ready.get());
    }

    @Test
    public void loginWithMsisdnSucceedsWithTheSmsCode() throws Exception {
        SmvLib smvLib = initialized(context);
        String msisdn = "22505123456";
        // The SMS is requested through the app's own API with the stored endpoint key and device
        // token, then taken from the backend. Its last five characters are passed as the code.
        new SmvService().createApi(context).requestAuthSms(msisdn, prefs.getString("endpoint_key", ""),
                prefs.getString("access_token", "")).execute();
        String sms = backend.takeSms(msisdn).body;
        String deviceToken = prefs.getString("access_token", "");
        AtomicBoolean success = new AtomicBoolean();
        smvLib.loginWithMsisdn(msisdn, sms.substring(sms.length() - 5), new SmvListener.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                success.set(true);
            }
        });
        AppHost.waitFor("login", success::get);
        assertNotEquals(deviceToken, prefs.getString("access_token", "")); // the number's own token
    }

    @Test
    public void theProxyHostCarriesEveryCallWhenSet() {
        HashMap<ConfigKey, Object> config = config();
        // With a proxy host set, every recorded request line must show that host followed by a
        // slash.
        config.put(ConfigKey.SMV_BaseUrlProxy, "proxy.example");
        initialize(config);
        AppHost.waitFor("onReady", () -> ready.get() != null);
        assertTrue(backend.requests().stream().allMatch(r -> r.contains(" proxy.example/")));
    }
}
