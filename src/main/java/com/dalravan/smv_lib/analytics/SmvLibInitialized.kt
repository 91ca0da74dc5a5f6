/*
 * Forwards each statistic model to every strategy in plateforms. On construction it first replays
 * the handed-over models by their mode, then replaces the singleton's buffered list with an empty
 * one.
 */
package com.dalravan.smv_lib.analytics

import com.dalravan.smv_lib.analytics.models.SmvStatisticModel
import com.dalravan.smv_lib.analytics.models.PlayerMode

class SmvLibInitialized(var listSmvStatisticsModel: List<SmvStatisticModel>?,
                        val plateforms: ArrayList<SmvAnalyticsStrategy>?) : SmvLibState {

    init {
        // Runs during construction, and plateforms is a constructor property, so it is already set
        // when the replay starts.
        purgeStat()
    }

    private fun purgeStat() {
        if (listSmvStatisticsModel != null)
            for (model in listSmvStatisticsModel!!)
                when (model.mode) {
                    PlayerMode.SCREEN -> logScreenName(model)
                    PlayerMode.VOD -> logVideo(model)
                    // Live models take the same video path as VOD.
                    PlayerMode.LIVE -> logVideo(model)
                    PlayerMode.SESSION -> logNewSession(model)
                }
        SmvAnalytics.getInstance().listSmvStatisticsModel = ArrayList()
    }

    override fun logNewSession(statSession: SmvStatisticModel) {
        plateforms?.forEach { it.logNewSession(statSession) }
    }

    override fun logScreenName(smvStatisticModel: SmvStatisticModel) {
        plateforms?.forEach { it.logScreenName(smvStatisticModel) }
    }

    override fun logVideo(smvStatisticModel: SmvStatisticModel) {
        plateforms?.forEach { it.logVideo(smvStatisticModel) }
    }
}
