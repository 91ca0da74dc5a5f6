/*
 * Sends two kinds of payment request, a subscription to a sku and a coupon receipt, and reports
 * each outcome to PaymentView through subcribeSuccess or subcribeFailure. Each call reads the
 * msisdn, secret or access token it needs from SmvDevice. Only HTTP 200 counts as success. Any
 * other response takes its message from the JSON error body, and a transport failure or an
 * unparsable body falls back to the fixed failure string. The message strings come from the
 * context inherited from SmvCommonPresenter.
 */
package ci.mtn.mobiletv.presenters

import android.util.Log
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvErrorResponse
import ci.mtn.mobiletv.models.SmvSubscribeResponse
import ci.mtn.mobiletv.views.PaymentView
import com.google.gson.Gson
import com.dalravan.smv_lib.device.SmvDevice
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SmvSubriptionsPresenter(val paymentView: PaymentView) : SmvCommonPresenter(paymentView) {
    private val TAG = SmvSubriptionsPresenter::class.java.simpleName
    fun subcribe(msisdn: String, sku: String) {

        // The device secret is sent as a one-entry map under the key secret.
        val secret = HashMap<String, String>()
        secret.put("secret", SmvDevice.getSecret(paymentView.context()))

        smvService!!.createApi(context).subscribe(msisdn, sku, secret, SmvDevice.getAccessToken(paymentView.context())).enqueue(object : Callback<SmvSubscribeResponse> {
            override fun onFailure(call: Call<SmvSubscribeResponse>, t: Throwable?) {
                // The Throwable t is dropped, so the user sees only the fixed failure text.
                paymentView.subcribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
            }
            override fun onResponse(call: Call<SmvSubscribeResponse>, response: Response<SmvSubscribeResponse>?) {
                Log.d(TAG, "")
                // Any other code, such as 201 or 204, takes the error branch; for a 2xx response
                // errorBody is null, so the fixed failure string is shown.
                if (response != null && response.code() == 200) {
                    paymentView.subcribeSuccess(context.getString(R.string.payment_message_success))
                }else{
                    // The failure text comes from the message field of the JSON error body, parsed
                    // as SmvErrorResponse; without one, the fixed payment-failure string is shown.
                    val errorResponse = response?.errorBody()?.string()
                    // Malformed JSON throws and is caught as null, and Gson also returns null for
                    // a null input string.
                    val errorBody = try { Gson().fromJson(errorResponse,SmvErrorResponse::class.java) } catch (e: Exception) { null }
                    paymentView.subcribeFailure(Throwable(errorBody?.message ?: context.getString(R.string.payment_message_failure)))
                }
            }
        })

    }

    /**
     * Registers a coupon receipt for this device's msisdn, which appears both at the top level as
     * identity_key and inside receipt_content.identity.key.
     */
    fun validateCoupon(coupon:String){
        //identity
        val identity = java.util.HashMap<String, Any>()
        identity.put("type", "msisdn")
        identity.put("key",SmvDevice.getMsisdn(paymentView.context()))



        //receiptContent
        val receiptContent = java.util.HashMap<String, Any>()
        receiptContent.put("coupon_code",coupon)
        receiptContent.put("identity",identity )


        //request
        val couponRequest = java.util.HashMap<String, Any>()
        couponRequest.put("identity_type", "msisdn")
        couponRequest.put("identity_key", SmvDevice.getMsisdn(paymentView.context()))
        couponRequest.put("receipt_type", "coupon")
        couponRequest.put("receipt_content", receiptContent)


        // The API is built from paymentView.context(), while the result strings use the inherited
        // context.
        smvService!!.createApi(paymentView.context()).registerReceipt(couponRequest, SmvDevice.getAccessToken(paymentView.context())).enqueue(object :
            Callback<SmvSubscribeResponse> {
            override fun onFailure(call: Call<SmvSubscribeResponse>, t: Throwable?) {
                paymentView.subcribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
            }

            override fun onResponse(call: Call<SmvSubscribeResponse>, response: Response<SmvSubscribeResponse>?) {
                if (response != null && response.code()==200){
                    paymentView.subcribeSuccess(context.getString(R.string.payment_coupoun_message_success))
                }else{
                    val errorResponse = response?.errorBody()?.string()
                    val errorBody = try { Gson().fromJson(errorResponse,SmvErrorResponse::class.java) } catch (e: Exception) { null }
                    paymentView.subcribeFailure(Throwable(errorBody?.message ?: context.getString(R.string.payment_message_failure)))
                }
            }

        })
    }


}
