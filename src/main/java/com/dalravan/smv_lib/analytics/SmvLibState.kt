package com.dalravan.smv_lib.analytics

import com.dalravan.smv_lib.analytics.models.SmvStatisticModel

/**
 * What SmvAnalytics does with a statistic depends on whether SmvLib is ready.
 */
interface SmvLibState {
    fun logNewSession(statSession: SmvStatisticModel)

    fun logScreenName(smvStatisticModel: SmvStatisticModel)

    fun logVideo(smvStatisticModel: SmvStatisticModel)
}
