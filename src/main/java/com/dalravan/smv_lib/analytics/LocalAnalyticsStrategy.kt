/*
 * Posts statistics as JSON to the backend through SmvLib's Volley queue. Sessions send their own
 * parameters, while screens and videos build a flat map of strings. send turns each map into both
 * the statistic URL and the request body, and adds the stored access token as a header.
 */
package com.dalravan.smv_lib.analytics

import com.android.volley.Request
import com.android.volley.toolbox.JsonObjectRequest
import com.dalravan.smv_lib.SmvLib
import com.dalravan.smv_lib.UrlBuilder
import com.dalravan.smv_lib.analytics.models.PlayerMode
import com.dalravan.smv_lib.analytics.models.SmvStatisticModel
import org.json.JSONObject

/**
 * Sends each statistic to the backend's statistic URL for its type, with the access token.
 */
class LocalAnalyticsStrategy : SmvAnalyticsStrategy {

    override fun logNewSession(statSession: SmvStatisticModel) {
        statSession.sessionParams?.let { send(it) }
    }

    override fun logScreenName(smvStatisticModel: SmvStatisticModel) {
        send(hashMapOf("type" to "screen", "action" to "view", "screen_name" to (smvStatisticModel.screenName ?: "")))
    }

    override fun logVideo(smvStatisticModel: SmvStatisticModel) {
        // Statistics without a vod are not sent; any mode other than LIVE is reported as vod.
        val vod = smvStatisticModel.vod ?: return
        send(hashMapOf(
            "type" to "video",
            "mode" to if (smvStatisticModel.mode == PlayerMode.LIVE) "live" else "vod",
            "action" to (vod.action ?: ""),
            "category" to (vod.category ?: ""),
            "content_id" to (vod.vodId ?: ""),
            "title" to (vod.title ?: "")))
    }

    private fun send(content: HashMap<String, String>) {
        // Both listeners are null, so answers and failures are ignored.
        val request = object : JsonObjectRequest(Request.Method.POST, UrlBuilder.buildStatisticUrl(content),
            JSONObject(content as Map<*, *>), null, null) {
            override fun getHeaders(): MutableMap<String, String> =
                hashMapOf("Smv-Access-Token" to SmvLib.prefs.getString("access_token", "")!!)
        }
        SmvLib.requestQueue.add(request)
    }
}
