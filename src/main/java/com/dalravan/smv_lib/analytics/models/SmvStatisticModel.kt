package com.dalravan.smv_lib.analytics.models

/**
 * One statistic: its mode says which of the other fields it carries.
 */
class SmvStatisticModel {
    lateinit var mode: PlayerMode
    var screenName: String? = null
    var sessionParams: HashMap<String, String>? = null
    var vod: VodStatisticModel? = null
}
