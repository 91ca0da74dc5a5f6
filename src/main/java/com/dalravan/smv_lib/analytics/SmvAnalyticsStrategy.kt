package com.dalravan.smv_lib.analytics

import com.dalravan.smv_lib.analytics.models.SmvStatisticModel

/**
 * One analytics platform that statistics are sent to.
 */
interface SmvAnalyticsStrategy {
    fun logNewSession(statSession: SmvStatisticModel)

    fun logScreenName(smvStatisticModel: SmvStatisticModel)

    fun logVideo(smvStatisticModel: SmvStatisticModel)
}
