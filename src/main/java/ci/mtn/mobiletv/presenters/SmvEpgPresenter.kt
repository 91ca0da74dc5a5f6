/*
 * Fetches the EPG list through the shared service API and passes it to EPGView. A non-null body
 * goes to showEpg. A transport failure or a missing body goes to showError, which gets a localized
 * fallback message when no Throwable is supplied.
 */
package ci.mtn.mobiletv.presenters

import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.views.EPGView
import ci.mtn.mobiletv.models.SmvEpgNinaResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmvEpgPresenter(val epgView: EPGView) : SmvCommonPresenter(epgView){

    fun getEpg() {
        smvService!!.createApi(context).epg.enqueue(object : Callback<List<SmvEpgNinaResponse>> {
            override fun onFailure(call: Call<List<SmvEpgNinaResponse>>?, e: Throwable?) {
                if (e != null) {
                    epgView.showError(e)
                } else {
                    epgView.showError(Throwable(epgView.context().getString(R.string.error_network_message)))
                }
            }

            override fun onResponse(call: Call<List<SmvEpgNinaResponse>>?, response: Response<List<SmvEpgNinaResponse>>?) {
                // Retrofit leaves body() null for non-2xx responses too, so HTTP errors also end
                // in the empty-message branch.
                val  epgs : List<SmvEpgNinaResponse>?= response?.body()
                if (epgs != null) {
                    epgView.showEpg(epgs)
                } else {
                    epgView.showError(Throwable(epgView.context().getString(R.string.empty_message)))
                }
            }
        })
    }
}
