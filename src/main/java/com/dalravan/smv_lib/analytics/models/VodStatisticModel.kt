/*
 * The played video's fields, carried in SmvStatisticModel.vod.
 */
package com.dalravan.smv_lib.analytics.models

class VodStatisticModel {
    var vodId: String? = null
    var action: String? = null
    var category: String? = null
    var title: String? = null
}
