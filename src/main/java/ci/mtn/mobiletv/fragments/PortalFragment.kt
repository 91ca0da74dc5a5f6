/*
 * Shows a portal page in a WebView built in code, with JavaScript on and a bridge object exposed
 * to the page. The page's script calls subscribe or coupon on that bridge, and each call starts a
 * new SmvSubriptionsPresenter. The presenter reports back through PaymentView, and both success
 * and failure end in a long toast.
 */
package ci.mtn.mobiletv.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.presenters.SmvSubriptionsPresenter
import ci.mtn.mobiletv.views.PaymentView
import com.dalravan.smv_lib.device.SmvDevice

/**
 * A portal page (contact, FAQ, information, subscription offers). Its script reaches the app
 * through the "SmvPayment" interface: subscribe(sku) and coupon(code), answered in a toast.
 */
class PortalFragment : CommonFragment(), PaymentView {

    companion object {
        fun newInstance(url: String, title: String, statKey: String): PortalFragment {
            val fragment = PortalFragment()
            fragment.arguments = Bundle().apply {
                putString("url", url)
                putString("title", title)
            }
            fragment.statKey = statKey
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        // Registered before loadUrl, so the object is present for the first page's script.
        webView.addJavascriptInterface(PaymentBridge(), "SmvPayment")
        webView.loadUrl(arguments!!.getString("url")!!)
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).addTitleToolBarText(arguments!!.getString("title")!!)
    }

    inner class PaymentBridge {
        /**
         * Called from the page's script on a WebView background thread, not the main thread. The
         * subscription is made for the number SmvDevice.getMsisdn returns, with the given sku.
         */
        @JavascriptInterface
        fun subscribe(sku: String) = SmvSubriptionsPresenter(this@PortalFragment).subcribe(SmvDevice.getMsisdn(context()), sku)

        @JavascriptInterface
        fun coupon(code: String) = SmvSubriptionsPresenter(this@PortalFragment).validateCoupon(code)
    }

    override fun context(): Context = activity!!.applicationContext

    override fun subcribeSuccess(message: String) {
        // A result arriving after the view is gone is not shown.
        if (view == null) return
        Toast.makeText(context(), message, Toast.LENGTH_LONG).show()
    }

    override fun subcribeFailure(throwable: Throwable) = showError(throwable)

    override fun showError(throwable: Throwable) {
        if (view == null) return
        Toast.makeText(context(), throwable.message, Toast.LENGTH_LONG).show()
    }

    override fun noConnection() = showError(Throwable(getString(ci.mtn.mobiletv.R.string.no_connexion_message)))

    override fun onBackPressed() {
        activity?.supportFragmentManager?.popBackStack()
    }
}
