/*
 * Holds one process-wide Google Analytics tracker behind a lazily created singleton. All of its
 * state lives in static fields. init must run before anything reads the tracker, the pending event
 * list or the preferences. init reads its tracking id from SmvLib.config, so SmvLib.initialize has
 * to have set that map first.
 */
package com.dalravan.smv_lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalravan.smv_lib.device.ConfigKey;

import java.util.ArrayList;
import java.util.HashMap;

public class Analytics {
    private static final String tag = "";

    // On recupère notre id dans la clé analytics

    private static boolean debugMode;
    private static Context context;
    private static Tracker tracker;
    public static boolean sessionValid;
    private static SharedPreferences prefs;
    private static ArrayList<HashMap> pendingEvents;
    private static Analytics instance = null;

    private Analytics(){}

    /**
     * Synchronized so that concurrent first calls create only one instance; the instance is not
     * ready to use until init is also called.
     */
    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * The arguments are written into static fields through this, so a later init call replaces the
     * context and tracker for every caller. If GoogleAnalytics returns null, the method returns
     * before tracker, pendingEvents and prefs are assigned, and they keep their earlier values.
     */
    public void init(Context context, boolean debugMode) {
        this.context = context;
        this.debugMode = debugMode;

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this.context);
        if(analytics == null) {
            return;
        } else {
            analytics.setLocalDispatchPeriod(1);
            tracker = analytics.newTracker((String) SmvLib.config.get(ConfigKey.SMV_AnalyticsID));
            tracker.a(true);
            tracker.c(true);
            tracker.b(false);

            pendingEvents = new ArrayList<>();

            prefs = SmvLib.prefs;
        }
    }
}
