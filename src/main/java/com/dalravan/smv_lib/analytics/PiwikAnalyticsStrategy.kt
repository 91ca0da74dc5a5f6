package com.dalravan.smv_lib.analytics

import android.util.Log
import com.dalravan.smv_lib.analytics.models.SmvStatisticModel

/**
 * The app names no Piwik server, so this platform writes each statistic to the log.
 */
class PiwikAnalyticsStrategy : SmvAnalyticsStrategy {
    private val tag = "Piwik"

    override fun logNewSession(statSession: SmvStatisticModel) {
        Log.i(tag, "session ${statSession.sessionParams}")
    }

    override fun logScreenName(smvStatisticModel: SmvStatisticModel) {
        Log.i(tag, "screen ${smvStatisticModel.screenName}")
    }

    override fun logVideo(smvStatisticModel: SmvStatisticModel) {
        Log.i(tag, "${smvStatisticModel.mode} ${smvStatisticModel.vod?.vodId} ${smvStatisticModel.vod?.title}")
    }
}
