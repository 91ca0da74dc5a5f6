package ci.mtn.mobiletv.presenters

import android.content.Context
import android.util.Log
import ci.mtn.mobiletv.models.SmvAskSmsResponse
import ci.mtn.mobiletv.services.SmvRetrofitService
import ci.mtn.mobiletv.services.SmvService
import ci.mtn.mobiletv.views.MyAccountView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmvSmsPresenter(val myAccountView: MyAccountView) {
    private val TAG: String? = SmvSmsPresenter::class.simpleName
    private var smvService: SmvService? = null
    private var context: Context = myAccountView.context()

    init {
        smvService = SmvRetrofitService.instance?.createSmvService(context = context)
    }

    fun requestSmsToIdentify(numberPhone: String, endpointKey: String, accessToken: String) {
        smvService!!.createApi(context).requestAuthSms(numberPhone, endpointKey, accessToken).enqueue(object : Callback<SmvAskSmsResponse> {
            override fun onResponse(call: Call<SmvAskSmsResponse>, response: Response<SmvAskSmsResponse>?) {
                Log.d(TAG, "${response?.body()}")
                response?.body()?.run {
                    // Success needs a non-null data whose status contains "sent" anywhere in it.
                    // Any other status, null data or null body reports smsNotReceived.
                    if (data != null && data!!.status.contains("sent")) {
                        myAccountView.smsReceived()
                    } else {
                        myAccountView.smsNotReceived()
                    }
                } ?: run {
                    myAccountView.smsNotReceived()
                }
            }

            // The view cannot tell a transport error from a refused request, because both end in
            // smsNotReceived.
            override fun onFailure(call: Call<SmvAskSmsResponse>, t: Throwable) {
                myAccountView.smsNotReceived()
            }
        })
    }
}
