/*
 * Drives the account screens through SmvLib and the shared service API. Login, logout,
 * subscription listing, unsubscription and the account check each enqueue an asynchronous call
 * whose callback reports to the view. Every view call is guarded by a type check, so a BaseView
 * that is not a MyAccountView gets no callbacks, except in checkAccount. Login runs in two stages:
 * SmvLib's msisdn login first, then the server auth call using device values from SmvDevice. Login
 * and logout share a retry scheme in which a failed call is cloned and re-enqueued once before the
 * error reaches the view.
 */
package ci.mtn.mobiletv.presenters

import android.content.Context
import android.util.Log
import android.widget.Toast
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvLoginResponse
import ci.mtn.mobiletv.models.SmvSubscriptionsResponse
import ci.mtn.mobiletv.views.BaseView
import ci.mtn.mobiletv.views.ChannelView
import ci.mtn.mobiletv.views.MyAccountView
import com.dalravan.smv_lib.SmvLib
import com.dalravan.smv_lib.SmvListener
import com.dalravan.smv_lib.device.SmvDevice
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

/**
 * Only MyAccountView receives callbacks, except in checkAccount, which also drives ChannelView.
 */
class SmvMyAccountPresenter(val viewInterface: BaseView): SmvCommonPresenter(viewInterface) {
    /**
     * Log tag for the debug lines written in the login, logout and unsubscribe callbacks.
     */
    private val TAG: String? = SmvMyAccountPresenter::class.simpleName

    private fun displayToast(context: Context, message : String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The server auth call is built only inside SmvLib's onSuccess, so the msisdn, device id and
     * access token are read from SmvDevice after SmvLib's login completes. The code and msisdn
     * parameters go to SmvLib only.
     */
    fun login(smvLib: SmvLib, code: String, msisdn: String) {
        // Captured by the callback object below. Because the clone is enqueued with that same
        // object, the counter is shared across attempts. On the first failure retryCount is 0, so
        // the call is cloned and the counter becomes 1. On the second failure it is 1, so the
        // error is reported.
        var retryCount = 0
        smvLib.loginWithMsisdn(msisdn, code, object : SmvListener.Callback {
            override fun onSuccess() {
                smvService!!.createApi(context).setAuth(SmvDevice.getMsisdn(context), SmvDevice.getDeviceId(context), SmvDevice.getAccessToken(context)).enqueue(object : Callback<SmvLoginResponse> {
                    override fun onFailure(call: Call<SmvLoginResponse>?, t: Throwable?) {
                        Log.d(TAG, "onFailure login")
                        if(retryCount == 0) {
                            // retry once with a copy of the failed call
                            call!!.clone().enqueue(this)
                            retryCount++
                        } else {
                            if(viewInterface is MyAccountView) {
                                viewInterface.showError(t!!)
                            }
                        }
                    }

                    override fun onResponse(call: Call<SmvLoginResponse>?, response: Response<SmvLoginResponse>?) {
                        val smvResponse = response?.body()
                        val successOrFailureData = smvResponse?.status
                        // Any other status, or a null body such as one from an HTTP error
                        // response, ends the flow with no view callback.
                        if (successOrFailureData == "ok") {
                            Log.d(TAG, "onResponse login " + response?.body().toString())
                            // The logged-in flag is stored before the view is told, so the view
                            // already finds it set when userIsLogged runs.
                            SmvDevice.setLoggedIn(viewInterface.context())
                            if(viewInterface is MyAccountView) {
                                viewInterface.userIsLogged()
                            }
                        }
                    }
                })
            }

            // A refused code or a network error from SmvLib's login is shown to the view.
            override fun onError() {
                if(viewInterface is MyAccountView) {
                    viewInterface.showError(Throwable(context.getString(R.string.error_network_message)))
                }
            }
        })
    }

    /**
     * Sends the msisdn with the stored access token. A failure retries once, using the same
     * shared-counter pattern as login.
     */
    fun logout(msisdn: String) {
        var retryCount = 0
        smvService!!.createApi(context).logout(msisdn, SmvDevice.getAccessToken(viewInterface.context())).enqueue(object : Callback<SmvLoginResponse> {
            override fun onFailure(call: Call<SmvLoginResponse>?, t: Throwable?) {
                if(retryCount == 0) {
                    // retry once with a copy of the failed call
                    call!!.clone().enqueue(this)
                    retryCount++
                } else {
                    if(viewInterface is MyAccountView) {
                        viewInterface.showError(t!!)
                    }
                }
            }

            override fun onResponse(call: Call<SmvLoginResponse>?, response: Response<SmvLoginResponse>?) {
                val successOrFailureData = response?.body()?.status
                // Only an "ok" status triggers userIsLoggout. Other statuses and null bodies
                // produce no callback.
                if(successOrFailureData == "ok") {
                    Log.d(TAG, "onResponse logout " + response?.body().toString())
                    // handle successful logout
                    if(viewInterface is MyAccountView) {
                        viewInterface.userIsLoggout()
                    }
                }

            }
        })
    }

    /**
     * Unlike login and logout, a failure here is not retried and goes straight to showError.
     */
    fun getMySubscriptions(msisdn: String) {
        smvService!!.createApi(context).getSubscriptions(msisdn).enqueue(object : Callback<SmvSubscriptionsResponse> {
            override fun onFailure(call: Call<SmvSubscriptionsResponse>?, e: Throwable?) {
                // A null Throwable is replaced by the generic network message, so a MyAccountView
                // receives an error on every transport failure.
                if (e != null && viewInterface is MyAccountView) {
                    viewInterface.showError(e)
                }
                else if (viewInterface is MyAccountView) {
                    viewInterface.showError(Throwable(viewInterface.context().getString(R.string.error_network_message)))
                }
            }

            override fun onResponse(call: Call<SmvSubscriptionsResponse>?, response: Response<SmvSubscriptionsResponse>?) {
                // Retrofit leaves body() null for non-2xx responses as well, so HTTP errors end in
                // the empty-message branch.
                if (response?.body() != null) {
                    (viewInterface as? MyAccountView)?.showSubscriptions(response.body()!!)
                } else if (viewInterface is MyAccountView) {
                    (viewInterface as? MyAccountView)?.showError(Throwable(viewInterface.context().getString(R.string.empty_message)))
                }
            }
        })
    }

    fun unSubscribe(msisdn: String, sku: String) {
        // The device secret travels in a one-entry map keyed "secret", next to the access token.
        val secret = HashMap<String,String>()
        secret["secret"] = SmvDevice.getSecret(viewInterface.context())
        smvService!!.createApi(context).unsubscribe(msisdn, sku, secret, SmvDevice.getAccessToken(viewInterface.context())).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>?, e: Throwable?) {
                if (viewInterface is MyAccountView) {
                    // Transport failures use the unsubscribe failure text. Every other failure
                    // path below uses the payment failure text.
                    viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.unsubscribe_message_failure)))
                }
            }

            override fun onResponse(call: Call<String>?, response: Response<String>?) {
                Log.d(TAG, "")
                if (response?.body() != null) {
                    try {
                        val body  = response?.body()
                        // The raw string body is parsed as JSON, and a "message" key wins over
                        // "data". For example, {"message":"x"} shows x, and
                        // {"data":{"result":"success"}} calls unsubscribe().
                        // {"data":{"result":"pending"}}, or a body with neither key, shows the
                        // payment failure.
                        val intentPayload = JSONObject(body)
                        if (intentPayload.has("message") && viewInterface is MyAccountView) {
                            viewInterface.unsubscribeFailure(Throwable(intentPayload.getString("message")))
                        } else if (intentPayload.has("data") && viewInterface is MyAccountView) {
                            val subData = intentPayload.getJSONObject("data")
                            if (subData.has("result")) {
                                val result = subData.getString("result")
                                if (result == "success") {
                                    viewInterface.unsubscribe()
                                } else {
                                    viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                                }
                            } else {
                                viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                            }
                        }else if (viewInterface is MyAccountView ) {
                            viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                        }
                    } catch (e: Exception) {
                        if (viewInterface is MyAccountView) {
                            viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                        }
                    }
                } else if (response?.errorBody() != null && viewInterface is MyAccountView) {
                    try {
                        val payload  = response?.errorBody()
                        // The error body stream is consumed by string(), so it is read once; its
                        // "message" field is displayed, else the generic payment failure.
                        val intentPayload = JSONObject(payload!!.string())
                        if (intentPayload.has("message")) {
                            viewInterface.unsubscribeFailure(Throwable(intentPayload.getString("message")))
                        } else {
                            viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                        }
                    } catch (e: Exception) {
                        viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                    }
                } else if (viewInterface is MyAccountView) {
                    viewInterface.unsubscribeFailure(Throwable(context.getString(R.string.payment_message_failure)))
                }
            }
        })
    }

    /**
     * Verifies the msisdn's subscription with the stored token and routes the outcome. When the
     * account is invalid or the server is unreachable, it shows the logout toast, then logs a
     * MyAccountView out or sends a ChannelView to the account screen. When the account is valid,
     * it marks a MyAccountView logged in or lets a ChannelView open the selected element.
     */
    fun checkAccount(msisdn: String) {
        smvService!!.createApi(context).checkSubscription(msisdn, SmvDevice.getAccessToken(viewInterface.context())).enqueue(object : Callback<SmvLoginResponse> {
            override fun onFailure(call: Call<SmvLoginResponse>?, t: Throwable?) {
                // A transport failure is handled exactly like an invalid account, so the user is
                // signed out even when the server is only unreachable.
                val message = context.getString(R.string.logout_message)
                displayToast(context, message)
                // Any view that is not MyAccountView must be a ChannelView, or the cast throws.
                if(viewInterface is MyAccountView) {
                    viewInterface.userIsLoggout()
                } else {
                    (viewInterface as ChannelView).openMyAccount()
                }

            }

            override fun onResponse(call: Call<SmvLoginResponse>?, response: Response<SmvLoginResponse>?) {
                val smvResponse = response?.body()
                // Only status "ok" counts, as in login; a null body counts as invalid.
                if(smvResponse == null || smvResponse.status != "ok") {
                    val message = context.getString(R.string.logout_message)
                    displayToast(context, message)
                    if (viewInterface is MyAccountView) {
                        viewInterface.userIsLoggout()
                    } else {
                        (viewInterface as ChannelView).openMyAccount()
                    }
                }
                else {
                    if(viewInterface is MyAccountView) {
                        viewInterface.userIsLogged()
                    } else {
                        (viewInterface as ChannelView).openSelectedElement()
                    }
                }
            }
        })
    }
}
