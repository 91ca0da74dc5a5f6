/*
 * Loads the content of a menu key from the service and passes it to HomeView, as either the parsed
 * body or an error. Each request is kept in calls so that cancelAllRequests can cancel them all at
 * once. That method also sets isCancelling, after which failure callbacks return without touching
 * the view. loadVideo only forwards its map to the view's player.
 */
package ci.mtn.mobiletv.presenters

import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvChannelTvResponse
import ci.mtn.mobiletv.views.HomeView
import com.dalravan.smv_lib.device.SmvDevice
import dimitrovskif.smartcache.SmartCall
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmvPresenter(val homeView: HomeView) : SmvCommonPresenter(homeView) {

    /**
     * Grows by one on each getMediaContent call; nothing here removes finished calls.
     */
    var calls: MutableList<SmartCall<SmvChannelTvResponse>> = mutableListOf()

    private var isCancelling = false

    /**
     * Get Home Contents
     * @param menuKey
     * @param forceRefresh
     */
    fun getMediaContent(menuKey: String, forceRefresh: Boolean) {
        val endpoints = smvService!!
                .createApi(this.context)
        val response = endpoints.getMenu("YOUR_APP_KEY", menuKey, SmvDevice.getAccessToken(homeView.context()))
        this.calls.add(response)
        // The callbacks arrive later, so getMediaContent returns before the view is updated.
        response.enqueue(object : Callback<SmvChannelTvResponse> { // Asynch
            override fun onFailure(call: Call<SmvChannelTvResponse>, t: Throwable?) {
                // A call cancelled by cancelAllRequests shows no error.
                if (isCancelling) return
                t?.let {
                    homeView.showError(t)
                } ?: run {
                    // A null Throwable is replaced by the network error string.
                    homeView.showError(Throwable(homeView.context().getString(R.string.error_network_message)))
                }

            }

            override fun onResponse(call: Call<SmvChannelTvResponse>, response: Response<SmvChannelTvResponse>?) {
                // Retrofit gives a null body for non-2xx codes, so an HTTP error shows
                // empty_message rather than going through onFailure.
                val homeResponse = response?.body()
                homeResponse?.let {
                    homeView.showContent(it)
                } ?: run {
                    homeView.showError(Throwable(homeView.context().getString(R.string.empty_message)))
                }
            }

        })
    }


    /**
     * Cancel All Request
     */
    fun cancelAllRequests() {
        isCancelling = true
        for (callSmartCall in calls) {
            callSmartCall.cancel()
        }
    }

    fun loadVideo(videosInfos: java.util.HashMap<String, Any>) {
        homeView.showVideoPlayer(videosInfos)
    }


}
