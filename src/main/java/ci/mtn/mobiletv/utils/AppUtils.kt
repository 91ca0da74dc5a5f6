package ci.mtn.mobiletv.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import ci.mtn.mobiletv.R
import com.dalravan.smv_lib.device.SmvDevice

class AppUtils {

    companion object {

        /**
         * dialog custom
         */
        private var alertDialog: android.support.v7.app.AlertDialog? = null

        /**
         * display progressDialog
         */
        fun showProgressDialog(activity: Activity, text: String) {
            // Only one dialog exists at a time: a call while one is showing is ignored, and its
            // text is not updated.
            if (alertDialog == null) {
                val builder = android.support.v7.app.AlertDialog.Builder(activity, R.style.CustomDialog)
                val inflater = activity.layoutInflater
                val view = inflater.inflate(R.layout.progress_bar_dialog, null)
                val textView = view.findViewById<View>(R.id.textView) as TextView
                textView.text = text
                builder.setView(view)
                alertDialog = builder.create()
                alertDialog?.show()
                val window = alertDialog?.window
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // Darkens the content behind the dialog at 0.8 on the 0 (none) to 1 (opaque)
                    // scale.
                    window.setDimAmount(0.8f)
                }

            }
        }

        /**
         * close progressDialog
         */
        fun dismissProgressDialog() {
            if (alertDialog != null) {
                alertDialog?.dismiss()
                // Cleared so the next showProgressDialog builds a fresh dialog instead of
                // returning early.
                alertDialog = null
            }
        }
        /**
         * construit l'url d'acces à la page de contact
         *
         * @param context contexte
         */
        fun urlContact(context: Context): String {
            // Session values are read on every call, so the URL follows the current session.
            return "https://portal.example/statics/clients/CLIENT_ID/app/contact.html" + "?endpoint_skey=" + SmvDevice.getDeviceId(context) + "&msisdn=" + SmvDevice.getMsisdn(context)
        }
        /**
         * construit l'url d'acces à la page FAQ
         *
         * @param context contexte
         * @return url faq
         */
        fun urlFAQ(context: Context): String {
            return "https://portal.example/statics/clients/CLIENT_ID/app/faq.html"
        }

        /**
         * construit l'url d'acces à la page des souscriptions disponibles
         *
         * @return url des offres disponibles
         */
        fun urlSubscription(): String {
            // Relative path, unlike the absolute contact and FAQ URLs.
            return "subscription.html"
        }

        /**
         * construit l'url d'acces à la page de souscription disponible pour l'offre NinaTV
         *
         * @return url de la page de souscription à l'offre ninaTV
         */
        fun urlSubscriptionForNinaTV(): String {
            return "offer.html?offer=offer-premium&page=ninatv"
        }

        /**
         * construit l'url de la page d'information à propos de l'application
         */
        fun urlInfos(context: Context): String {
            // A versionName "2.3" with versionCode 15 gives "information.html?app_version=2.3.15".
            return "information.html?app_version=" + getVersionApp(context)
        }

        /**
         * recupere la version de l'application
         */
        fun getVersionApp(context: Context): String {
            val pInfo: PackageInfo?
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // The same "no_version" marker is the default in isNewVersion, so a failed lookup
                // always counts as a new version.
                return "no_version"
            }

            // Name and code joined by a dot; a null versionName yields "null.15".
            return pInfo?.versionName + "." + pInfo?.versionCode
        }

        /**
         * verifie si l'utilisateur a deja visionné l'introduction
         */

        fun isIntroductionIsLaunch(context: Context): Boolean {
            // Stays false until setIntroductionIsLaunch stores true.
            return context.getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE)
                .getBoolean(ConfigApp.APP_LAUNCH_INTRODUCTION_PAGE, false)
        }

        /**
         * verifie si la version de l'application courante est differente de la précedente
         */
        fun isNewVersion(context: Context): Boolean {
            val currentVersion = getVersionApp(context)
            val oldVersion = context.getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE)
                .getString(ConfigApp.APP_VERSION, "no_version")

            // True on first launch, when nothing is stored, when the package lookup fails, and
            // after any version change, up or down.
            return oldVersion != currentVersion || oldVersion == "no_version"
        }

        /**
         * marque l'introduction comme lancée et enregistre la version courante de l'application
         */
        fun setIntroductionIsLaunch(context: Context) {

            val currentVersion = getVersionApp(context)
            val pref = context.getSharedPreferences("mSharedPreference", Context.MODE_PRIVATE)
            val editor = pref.edit()
            // Flag and version are saved together, so isNewVersion returns false until the version
            // changes again.
            editor.putBoolean(ConfigApp.APP_LAUNCH_INTRODUCTION_PAGE, true)
            editor.putString(ConfigApp.APP_VERSION, currentVersion)
            editor.apply()
            editor.commit()
        }

        /**
         * définit si le telephone est connecté ou pas
         */

        fun isOnline(context: Context): Boolean {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A connection still being set up already counts as online.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

        val ReceiverMediaPlayerStatus = "ci.mtn.mobiletv.STATUS"

    }
}
