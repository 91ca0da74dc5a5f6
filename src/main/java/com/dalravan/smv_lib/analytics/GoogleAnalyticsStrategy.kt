/*
 * Maps the three statistic kinds onto hits of one Google Analytics tracker, built from the
 * configured analytics id. A new session becomes a screenview hit that starts a session. A screen
 * name is set on the tracker before its screenview hit. A video becomes an event whose category,
 * action and label come from the vod, with missing ones sent empty. Statistics without a vod send
 * nothing.
 */
package com.dalravan.smv_lib.analytics

import android.content.Context
import com.dalravan.smv_lib.SmvLib
import com.dalravan.smv_lib.analytics.models.SmvStatisticModel
import com.dalravan.smv_lib.device.ConfigKey
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker

/**
 * Sends statistics as Google Analytics hits on the tracker of the app's analytics id.
 */
class GoogleAnalyticsStrategy(context: Context) : SmvAnalyticsStrategy {

    private val tracker: Tracker =
        GoogleAnalytics.getInstance(context).newTracker(SmvLib.config[ConfigKey.SMV_AnalyticsID] as String?)

    override fun logNewSession(statSession: SmvStatisticModel) {
        tracker.send(hashMapOf("&t" to "screenview", "&sc" to "start"))
    }

    override fun logScreenName(smvStatisticModel: SmvStatisticModel) {
        tracker.setScreenName(smvStatisticModel.screenName)
        tracker.send(hashMapOf("&t" to "screenview"))
    }

    override fun logVideo(smvStatisticModel: SmvStatisticModel) {
        val vod = smvStatisticModel.vod ?: return
        tracker.send(hashMapOf("&t" to "event", "&ec" to (vod.category ?: ""), "&ea" to (vod.action ?: ""),
            "&el" to (vod.title ?: "")))
    }
}
