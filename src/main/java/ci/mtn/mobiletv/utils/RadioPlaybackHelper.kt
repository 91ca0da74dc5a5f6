/*
 * Builds a live play statistic from AudioBackground's current station id and name and passes it to
 * the analytics state's logVideo. When SmvAnalytics has no current state, the call does nothing.
 * The private constructor leaves instance as the only object.
 */
package ci.mtn.mobiletv.utils

import ci.mtn.mobiletv.services.AudioBackground
import com.dalravan.smv_lib.analytics.SmvAnalytics
import com.dalravan.smv_lib.analytics.models.PlayerMode
import com.dalravan.smv_lib.analytics.models.SmvStatisticModel
import com.dalravan.smv_lib.analytics.models.VodStatisticModel

/**
 * Told when AudioBackground's station starts playing: logs it as a live statistic.
 */
class RadioPlaybackHelper private constructor() {

    fun onRadioStarted() {
        val live = VodStatisticModel()
        live.vodId = AudioBackground.getRadioId()
        live.action = "play"
        live.category = "radio"
        live.title = AudioBackground.getRadioName()
        val model = SmvStatisticModel()
        model.mode = PlayerMode.LIVE
        model.vod = live
        SmvAnalytics.getInstance().currentSmvLibState?.logVideo(model)
    }

    companion object {
        @JvmField
        val instance = RadioPlaybackHelper()
    }
}
