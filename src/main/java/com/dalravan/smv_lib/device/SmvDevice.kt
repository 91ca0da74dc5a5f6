package com.dalravan.smv_lib.device

import android.content.Context
import ci.mtn.mobiletv.utils.ConfigApp

/**
 * The one session store, over the "mSharedPreference" file that SmvLib also writes: the device's
 * endpoint key and access token (SmvLib's keys) and the account signed in by SMS code.
 */
class SmvDevice {
    companion object {
        private fun prefs(context: Context) = context.getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE)

        private fun save(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

        private fun read(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

        fun saveMsisdn(context: Context, msisdn: String) = save(context, "msisdn", msisdn)

        fun getMsisdn(context: Context) = read(context, "msisdn")

        /** The endpoint key SmvLib got when it registered the device. */
        fun getDeviceId(context: Context) = read(context, "endpoint_key")

        /** The access token; it travels as the Smv-Access-Token header. */
        fun getAccessToken(context: Context) = read(context, "access_token")

        fun saveSmsCode(context: Context, code: String) = save(context, "sms_code", code)

        /** The SMS code the account signs in with. */
        fun getSmsCode(context: Context) = read(context, "sms_code")

        fun saveSecret(context: Context, secret: String) = save(context, "secret", secret)

        fun getSecret(context: Context) = read(context, "secret")

        fun isLoggedIn(context: Context) = prefs(context).getBoolean(ConfigApp.API_SMV_IS_USER_LOGGED_IN, false)

        fun setLoggedIn(context: Context) = prefs(context).edit().putBoolean(ConfigApp.API_SMV_IS_USER_LOGGED_IN, true).apply()

        fun clearSession(context: Context) = prefs(context).edit().remove(ConfigApp.API_SMV_IS_USER_LOGGED_IN).apply()
    }
}
