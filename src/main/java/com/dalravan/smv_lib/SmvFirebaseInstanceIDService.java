/*
 * When Firebase refreshes the messaging token, the service re-sends it through
 * SmvLib.sendRegistrationId, but only after a device identity key has been saved in the
 * preferences file it opens.
 */
package com.dalravan.smv_lib;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class SmvFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String tag = SmvFirebaseInstanceIDService.class.getSimpleName();

    private SharedPreferences prefs;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d(tag, "onTokenRefresh");
        prefs = getSharedPreferences("mSharedPreference", MODE_PRIVATE);
        if(!prefs.getString("identity_key", "no_identity_key").equals("no_identity_key")) {
            SmvLib.sendRegistrationId();
        }
    }
}
