package com.dalravan.smv_lib.analytics

import com.dalravan.smv_lib.analytics.models.SmvStatisticModel

/**
 * Until SmvLib is ready, statistics are buffered in SmvAnalytics' list; SmvLibInitialized replays
 * them.
 */
class SmvLibNotInitialized : SmvLibState {

    private fun buffer(model: SmvStatisticModel) {
        SmvAnalytics.getInstance().listSmvStatisticsModel.add(model)
    }

    override fun logNewSession(statSession: SmvStatisticModel) = buffer(statSession)

    override fun logScreenName(smvStatisticModel: SmvStatisticModel) = buffer(smvStatisticModel)

    override fun logVideo(smvStatisticModel: SmvStatisticModel) = buffer(smvStatisticModel)
}
