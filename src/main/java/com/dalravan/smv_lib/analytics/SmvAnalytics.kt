/*
 * Collects analytics events as SmvStatisticModel objects and hands each one to the current
 * SmvLibState, through the single instance from getInstance. init builds the list of reporting
 * strategies. smvLibInitialized then swaps in a state that forwards to that list and replays the
 * models held in listSmvStatisticsModel. Call init before smvLibInitialized, or the new state gets
 * a null list and its calls reach no strategy.
 */
package com.dalravan.smv_lib.analytics

import android.content.Context
import android.os.Build
import com.dalravan.smv_lib.analytics.models.SmvStatisticModel
import com.dalravan.smv_lib.analytics.models.PlayerMode
import com.dalravan.smv_lib.analytics.models.VodStatisticModel
import com.dalravan.smv_lib.device.DeviceInfo

class SmvAnalytics {

    private var mContext: Context? = null
    private var plateforms: ArrayList<SmvAnalyticsStrategy>? = null
    /**
     * Starts in the not-initialized state, and the safe call in each log method skips the event
     * whenever this is null.
     */
    var currentSmvLibState: SmvLibState? = SmvLibNotInitialized()
    /**
     * Read by smvLibInitialized, then replaced with an empty list by SmvLibInitialized once its
     * contents have been replayed.
     */
    internal var listSmvStatisticsModel = ArrayList<SmvStatisticModel>()

    /**
     * The "google" key must be in config; a missing "piwik" key means Piwik is off. The local
     * strategy is always added first.
     */
    fun init(mContext: Context, config: HashMap<String, Boolean>) {
        this.mContext = mContext
        plateforms = ArrayList()
        plateforms!!.add(LocalAnalyticsStrategy())
        if (config["google"]!!)
            plateforms!!.add(GoogleAnalyticsStrategy(mContext))
        if (config["piwik"] == true)
            plateforms!!.add(PiwikAnalyticsStrategy())
    }

    // region Current State

    fun smvLibInitialized() {
        // Passes the current list and strategies by reference, so init must have filled plateforms
        // before this runs.
        currentSmvLibState = SmvLibInitialized(listSmvStatisticsModel, plateforms)
    }

    // endregion

    // region Public Logic

    fun logScreenName(statKey: String?) {
        val smvStatisticModel = SmvStatisticModel()
        smvStatisticModel.screenName = statKey
        smvStatisticModel.mode = PlayerMode.SCREEN
        currentSmvLibState?.logScreenName(smvStatisticModel)
    }

    fun logNewSession() {
        val params = HashMap<String, String>()
        params["type"] = "endpoint-session"
        params["action"] = "new"
        // Client version, locale and network type all come from the context saved in init.
        params["client_version"] = DeviceInfo.getAppVersion(mContext)
        params["endpoint_agent"] = Build.MODEL
        params["os_name"] = "android"
        params["os_version"] = "${Build.VERSION.SDK_INT}"
        params["os_language"] = DeviceInfo.getLocale(mContext)
        params["connection_type"] = DeviceInfo.getNetworkType(mContext)
        val smvStatisticModel = SmvStatisticModel()
        smvStatisticModel.sessionParams = params
        smvStatisticModel.mode = PlayerMode.SESSION
        currentSmvLibState?.logNewSession(smvStatisticModel)
    }

    fun logVod(idVod: String?, title: String?) {
        val smvStatisticModel = SmvStatisticModel()
        val vodStatisticModel = VodStatisticModel()
        vodStatisticModel.vodId = idVod
        vodStatisticModel.action = "play"
        vodStatisticModel.category = "videos"
        vodStatisticModel.title = title
        smvStatisticModel.mode = PlayerMode.VOD
        smvStatisticModel.vod = vodStatisticModel
        currentSmvLibState?.logVideo(smvStatisticModel)
    }

    // endregion

    // region Singleton

    companion object {
        private var INSTANCE: SmvAnalytics? = null

        @Synchronized
        fun getInstance(): SmvAnalytics {
            // Creation is lazy and guarded by @Synchronized, so concurrent first calls share one
            // instance.
            if (INSTANCE == null)
                INSTANCE = SmvAnalytics()
            return INSTANCE!!
        }
    }

    // endregion
}
