/*
 * Runs the account screen in one of two states, chosen by initViews from SmvDevice.isLoggedIn. A
 * signed-out user enters an eight-digit number that must pass length and prefix checks, asks for
 * an SMS code, and signs in with a five-character code that is typed or read from a local SMS
 * broadcast. A signed-in user sees a subscription list and a logout button. The same signUpBtn is
 * rewired by configSignUpToLogin, displayCodeField and configSignupToLogout as the flow moves on.
 * Presenters answer through the MyAccountView callbacks, and the number and code pass between
 * steps through SmvDevice storage.
 */
package ci.mtn.mobiletv.fragments

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.telephony.TelephonyManager
import android.text.style.StyleSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import ci.mtn.mobiletv.MainActivity
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.models.SmvSubscriptionsResponse
import ci.mtn.mobiletv.presenters.SmvSmsPresenter
import ci.mtn.mobiletv.presenters.SmvMyAccountPresenter
import ci.mtn.mobiletv.utils.AccountReset
import ci.mtn.mobiletv.utils.ConfigApp
import ci.mtn.mobiletv.utils.AppUtils
import ci.mtn.mobiletv.utils.smsparser.SmsPermissionHelper
import ci.mtn.mobiletv.utils.smsparser.SmsSenderHolder
import ci.mtn.mobiletv.views.ClearableEditText
import ci.mtn.mobiletv.views.MyAccountView
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import com.fondesa.kpermissions.request.runtime.nonce.PermissionNonce
import com.dalravan.smv_lib.device.SmvDevice
import kotlinx.android.synthetic.main.fragment_my_account.*
import lt.talnetor.spanner.SpanBuilder
import lt.talnetor.spanner.SpannableBuilder

/**
 * Acts as listener for all four kpermissions outcomes. Only an accepted READ_PHONE_STATE grant
 * leads to any action; the other outcomes are only logged.
 */
class MyAccountFragment : CommonFragment(),
    ClearableEditText.ClearableListener,
    MyAccountView,
    PermissionRequest.AcceptedListener,
    PermissionRequest.DeniedListener,
    PermissionRequest.RationaleListener,
    PermissionRequest.PermanentlyDeniedListener  {


    /**
     * Built in initViews for READ_PHONE_STATE, with this fragment attached as every listener. It
     * is replaced in configSignUpToLogin by a READ_SMS request, which gets none of those listener
     * calls.
     */
    lateinit var request: PermissionRequest
    private lateinit var smvMyAccountPresenter: SmvMyAccountPresenter
    private lateinit var localBroadcastManager: LocalBroadcastManager
    /**
     * Read from TelephonyManager in getNumberPhone and used only in the log line there.
     */
    private var simSerialNumber: String? = null
    /**
     * The SIM's line number as TelephonyManager reports it. When it is null, getNumberPhone leaves
     * the phone field untouched.
     */
    private var simNumber: String? = null
    private val TAG = MyAccountFragment::class.simpleName


    companion object {

        fun newInstance(): MyAccountFragment {
            val fragment = MyAccountFragment()
            fragment.statKey = "my-account"
            return fragment
        }

        /**
         * The getter builds a new array on each access. A number passes checkPrefixMtn when its
         * first two digits equal one entry: "05987654" matches "05", while "03987654" matches
         * nothing.
         */
        val prefixMtn: Array<String>
            get() = arrayOf("04", "05", "06","44", "45", "46",
                "54", "55", "56","64", "74", "75", "76", "84", "85", "86")

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.fragment_my_account, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be created before initViews, because the signed-in branch calls getMySubscriptions
        // on it straight away.
        smvMyAccountPresenter = SmvMyAccountPresenter(this)

        // Routes the field's clear button to onClearButtonClick.
        numberPhoneField.setmClearableListener(this)

        initViews()

        // Hands fixed values to the shared SmsSenderHolder instance before the SMS permission is
        // requested.
        SmsSenderHolder.INSTANCE.setSenders("BEGIN-MESSAGE", "END-MESSAGE", "464", "+33600000000")

        // Runtime permission requests exist only from API 23 on, so older versions skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SmsPermissionHelper.requestSmsPermission(activity!!)
        }
    }


    override fun context():Context {
        // Uses activity!!, so this throws if a presenter calls it after the fragment has been
        // detached.
        return activity!!.applicationContext
    }

    override fun onClearButtonClick() {
        numberPhoneField.setText("")
    }

    override fun onResume() {
        super.onResume()
        // Pairs with unRegisterReceiver in onPause. That method uses the lateinit
        // localBroadcastManager set here, so the two calls must stay paired.
        registerReceiver()
        (activity as MainActivity).addTitleToolBarText("MON COMPTE")
    }

    override fun onPause() {
        super.onPause()
        unRegisterReceiver()
        hideKeyboard()

    }

    private fun initViews() {
        // The code field starts hidden in both states. It is shown only by displayCodeField.
        inputLayoutCode.visibility  = View.GONE
        if(SmvDevice.isLoggedIn(activity!!.applicationContext))
        {
            // The dialog stays up until showSubscriptions or showError dismisses it.
            AppUtils.showProgressDialog(activity!!,"")
            inputLayoutNumberPhone.hint = getString(R.string.number_phone)
            // Only the first three characters of the stored number are placed in the field.
            numberPhoneField.setText(SmvDevice.getMsisdn(activity!!.applicationContext).subSequence(0,3).toString())
            subsciptions.visibility = View.VISIBLE
            show_offer.visibility = View.VISIBLE
            smvMyAccountPresenter.getMySubscriptions(SmvDevice.getMsisdn(activity!!.applicationContext))
            configSignupToLogout()
            showOfferBtn.setOnClickListener {
                (activity as MainActivity).displayView(MENU_ITEM.SUBSCRIPTION)
            }

        }else {
            subsciptions.visibility = View.GONE
            show_offer.visibility = View.GONE
            // A new request is built on each signed-out rebuild, including the one that follows
            // logout.
            request = permissionsBuilder(Manifest.permission.READ_PHONE_STATE).build()
            request.acceptedListener(this)
            request.deniedListener(this)
            request.permanentlyDeniedListener(this)
            request.rationaleListener(this)
            inputLayoutCode.hint = getString(R.string.code)
            inputLayoutNumberPhone.hint = getString(R.string.number_phone)
            configSignUpToLogin()
            // If the permission is already granted, the number is read at once. Otherwise a grant
            // reaches onPermissionsAccepted, which calls getNumberPhone.
            if (ContextCompat.checkSelfPermission(activity!!.applicationContext,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
               getNumberPhone()
            } else {
                request.send()
            }
        }

    }


    /**
     * Checks run in a fixed order: the field is not empty, it has exactly 8 characters, and its
     * prefix is known. Each failure sets its own error text. The error is cleared only when all
     * three checks pass.
     */
    private fun configSignUpToLogin() {
        with(signUpBtn) {
            text = getString(R.string.my_account_message_button_ask_code_for_identification)
            setOnClickListener(View.OnClickListener {

                if (!numberPhoneField.text.toString().isNullOrEmpty())
                {
                    if (numberPhoneField.text.toString().length == 8)
                    {
                        if(checkPrefixMtn(numberPhoneField.text.toString())) {
                            inputLayoutNumberPhone.isErrorEnabled = false
                            // If READ_SMS is missing, only the permission request is sent. The
                            // user has to press the button again after granting it before
                            // askSmsToIdentify runs.
                            if ((ContextCompat.checkSelfPermission(activity!!.applicationContext,
                                    Manifest.permission.READ_SMS) == PackageManager.PERMISSION_DENIED) ) {
                                request = permissionsBuilder(Manifest.permission.READ_SMS).build()
                                request.send()
                            } else {
                                askSmsToIdentify()
                            }
                        }else
                        {
                            inputLayoutNumberPhone.error = getString(R.string.my_account_message_error_number_phone_bad_operator)
                        }

                    }else
                    {
                        inputLayoutNumberPhone.error = getString(R.string.my_account_message_error_number_phone_invalid)
                    }
                }else
                {
                    inputLayoutNumberPhone.error = getString(R.string.my_account_message_error_number_phone_is_missing)
                }

            })
        }
    }

    private fun configSignupToLogout(){
        with(signUpBtn) {
            text =  getString(R.string.logout)


            setOnClickListener {
                // After the session is cleared, initViews takes the signed-out branch: it hides
                // the subscription views and puts the button back into request-code mode.
                SmvDevice.clearSession(activity!!.applicationContext)
                initViews()

                smvMyAccountPresenter.logout(SmvDevice.getMsisdn(this@MyAccountFragment.context()))
                // initViews does not empty the subscription list, so it is hidden here.
                scrollLinearLayout.visibility = View.GONE
            }

        }
    }

    private fun askSmsToIdentify() {

        // smsReceived or smsNotReceived dismisses this dialog once the presenter answers.
        AppUtils.showProgressDialog(activity!!,"")
        val prefixCi = getString(R.string.prefix_ci)

        if (!numberPhoneField.text.toString().isNullOrEmpty())
        {
            val smsPresenter = SmvSmsPresenter(this)

            // The full number is the prefix_ci resource followed by the field's eight digits. The
            // same string is saved below so that login can read it back later.
            var msisdn = prefixCi + numberPhoneField.text
            var deviceId = SmvDevice.getDeviceId(activity!!.applicationContext)
            var accessToken = SmvDevice.getAccessToken(activity!!.applicationContext)
            smsPresenter.requestSmsToIdentify(msisdn,deviceId,accessToken)
            SmvDevice.saveMsisdn(activity!!.applicationContext,prefixCi + numberPhoneField.text)
            // The code field appears straight away, without waiting for smsReceived, so a code can
            // be typed before the SMS arrives.
            displayCodeField()
            Log.d(TAG,"" + prefixCi + numberPhoneField.text + " " +SmvDevice.getDeviceId(activity!!.applicationContext) )

        }
    }

    private fun getNumberPhone() {
        val mtManager = (activity?.getSystemService(Context.TELEPHONY_SERVICE)) as TelephonyManager
        simSerialNumber = mtManager.simSerialNumber
        simNumber = mtManager.line1Number
        if (simNumber != null)
        {
            // This needs a dial code matching the SIM's country. Without one, the !! throws. The
            // field gets the line number after its "+" and dial code, so "+22505987654" leaves
            // "05987654".
            numberPhoneField.setText(simNumber!!.substring(getCountryDialCode()!!.length + 1))
            Log.d(TAG,"=> " + simNumber!!.substring(getCountryDialCode()!!.length + 1 )
                    + "=> " + simSerialNumber +
                    " => " + getCountryDialCode())
            // Unlike the other save calls, this stores the line number exactly as TelephonyManager
            // reported it, not prefix_ci plus the field.
            SmvDevice.saveMsisdn(activity!!.applicationContext, simNumber!!)
        }
    }

    /**
     * Takes the first two characters of the phone field's text and returns true at the first entry
     * of prefixMtn that equals them.
     */
    fun checkPrefixMtn(number:String): Boolean {
        for (prefix in prefixMtn) {
            if (prefix == firstTwoString(numberPhoneField.text.toString())) {
                return true
            }
        }
        return false
    }

    /**
     * Input shorter than two characters is returned unchanged, so "7" stays "7" and "" stays "".
     */
    fun firstTwoString(str:String): String {
        var resultString = str

        if (str.length >= 2) {
            resultString = str.substring(0, 2)
        }
        return resultString
    }

    /**
     * Each DialingCountryCode entry is read as "dialCode,ISO". The trimmed ISO part is compared
     * with the SIM's country ISO, and the dial code of the first match is returned. With no match
     * the result is null. For example, entry "225,CI" and SIM ISO "ci" give "225".
     */
    fun getCountryDialCode(): String? {
        var contryId:String? = null
        var contryDialCode:String? = null
        val mtm = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        contryId = mtm.simCountryIso
        // Uppercased because the comparison below is case-sensitive.
        contryId = contryId.toUpperCase()
        val arrContryCode = resources.getStringArray(R.array.DialingCountryCode)
        for (i in arrContryCode.indices) {
            // Trailing empty parts are dropped, so each entry needs at least two parts, or
            // arrDial[1] throws.
            val arrDial = arrContryCode[i].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (arrDial[1].trim({ it <= ' ' }) == contryId.trim()) {
                contryDialCode = arrDial[0]
                break
            }
        }
        return contryDialCode
    }

    /**
     * This sets the same code-field state that askSmsToIdentify already set, and closes the
     * progress dialog.
     */
    override fun smsReceived() {
        Log.d(TAG,"smsReceived")
        AppUtils.dismissProgressDialog()
        displayCodeField()

    }

    /**
     * Switches the button to submit mode. A code is accepted only when it has exactly five
     * characters; any other length sets an error and does nothing else.
     */
    private fun displayCodeField() {
        inputLayoutCode.visibility  = View.VISIBLE

        with(signUpBtn) {
            text = getString(R.string.signUp)
            setOnClickListener(View.OnClickListener {

                if (codeField.text.toString().length == 5)
                {

                    val prefixCi = getString(R.string.prefix_ci)
                    // Both values are saved before login() because login reads them from
                    // SmvDevice, not from the fields.
                    SmvDevice.saveSmsCode(activity!!.applicationContext,codeField.text.toString())
                    SmvDevice.saveMsisdn(activity!!.applicationContext,prefixCi + numberPhoneField.text.toString())
                    login()
                    inputLayoutCode.error = null

                }else
                    inputLayoutCode.error = "Code coupon incorrect"

            })
        }
    }


    /**
     * Only closes the dialog. The code field stays visible so a code can still be typed.
     */
    override fun smsNotReceived() {
        Log.d(TAG,"smsNotReceived")
        AppUtils.dismissProgressDialog()

    }

    /**
     * Signs in with the SMS code and number stored before.
     */
    private fun login() {
        // The presenter answers through userIsLogged or showError. Each of those closes this
        // dialog only while this screen is the top fragment.
        AppUtils.showProgressDialog(activity!!,"")
        val smvLib = MainActivity.smvLib
        val code= SmvDevice.getSmsCode(activity!!.applicationContext)
        val msisdn= SmvDevice.getMsisdn(activity!!.applicationContext)

        smvMyAccountPresenter.login(smvLib,code,msisdn)
        hideKeyboard()
    }

    private fun hideKeyboard() {
        val imm:InputMethodManager =activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard only when an input method is active. If nothing has focus,
        // currentFocus is null and a null token is passed.
        if (imm.isAcceptingText){
            imm.hideSoftInputFromWindow(activity!!.currentFocus?.windowToken, 0)
        }
    }

    private fun registerReceiver (){
        // Local broadcasts stay within the app's process. The filter accepts only
        // "intent_action_sms", which is the one action onReceive handles.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
        val intentFilter = IntentFilter()
        intentFilter.addAction("intent_action_sms")
        localBroadcastManager.registerReceiver(broadCastReceiver,intentFilter)
    }

    private fun unRegisterReceiver (){
        localBroadcastManager.unregisterReceiver(broadCastReceiver)
    }

    /**
     * Acts only on an "intent_action_sms" broadcast whose "key_sms_message" extra contains the
     * sms_identification_content_message text. It fills the code field, saves the code and starts
     * login without a button press. For example, a message ending in "48213" signs in with
     * "48213".
     */
    val broadCastReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d(TAG,"received sms")

            val intentExtra = intent?.extras
            val intentAction = intent?.action

            when(intentAction) {

                "intent_action_sms" -> {
                    if (intentExtra?.getString("key_sms_message") != null) {
                        if (intentExtra.getString("key_sms_message")
                                .contains(getString(R.string.sms_identification_content_message))
                        ) {

                            // The identification code is the last five characters of the message
                            var code : String = ""
                             // The match needs five non-line-break characters directly before the
                             // end of the message.
                             Regex(".....$")
                                 .find(intent!!.extras!!.getString("key_sms_message"))!!
                                 .let {
                                     code = it.value
                                     codeField.setText(code)
                                     SmvDevice.saveSmsCode(activity?.applicationContext!!,code)
                                     login()
                                 }
                        }
                    }
                }
            }

        }
    }

    override fun noConnection() {

    }

    override fun onBackPressed() {

    }

    /**
     * Presenter callbacks use this to touch views only when this fragment is last in the
     * activity's fragment list. If that list is null, the result is false.
     */
    private fun isMyAccountFragmentDisplayed(): Boolean {
        val fragment = activity?.supportFragmentManager?.fragments?.last()
        return if (fragment is MyAccountFragment) {
            true
        } else {
            false
        }
    }

    /**
     * This outcome is logged only; the screen does not change.
     */
    override fun onPermissionsPermanentlyDenied(permissions: Array<out String>) {
        Log.d(TAG," onPermissionsPermanentlyDenied " + permissions?.size)
    }

    override fun onPermissionsShouldShowRationale(permissions: Array<out String>, nonce: PermissionNonce) {
        Log.d(TAG," onPermissionsShouldShowRationale " + permissions?.size)
    }

    override fun onPermissionsDenied(permissions: Array<out String>) {
        Log.d(TAG," onPermissionsDenied " + permissions?.size)
    }

    /**
     * Of the granted permissions, only READ_PHONE_STATE triggers work: it fills the phone field
     * from the SIM.
     */
    override fun onPermissionsAccepted(permissions: Array<out String>) {
        Log.d(TAG," onPermissionsAccepted " + permissions?.size)
        for (permission in permissions)
            Log.d(TAG,"onPermissionsAccepted " + permission)
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            getNumberPhone()
        }
    }

    /**
     * Rebuilds the list from scratch with removeAllViews, so repeated calls do not add duplicate
     * rows. Nothing happens unless this screen is on top.
     */
    override fun showSubscriptions(content: SmvSubscriptionsResponse) {
        Log.d(TAG,"")
        if (isMyAccountFragmentDisplayed()) {
            AppUtils.dismissProgressDialog()

            if(SmvDevice.isLoggedIn(activity!!.applicationContext)) {
                configSignupToLogout()
            }
            scrollLinearLayout.removeAllViews()
            // An empty list shows the single no-subscription row instead of subscription rows.
            if (content.data!!.size > 0){

                    scrollLinearLayout.visibility = View.VISIBLE
                    for (c in content.data!!) {

                        // The row is inflated with attach set to true, so child is this wrapper
                        // LinearLayout, and the wrapper is what gets added below.
                        val linearLayout = LinearLayout(activity?.applicationContext)

                        val child = LayoutInflater.from(activity?.applicationContext).inflate(R.layout.fragment_my_account_subscription,linearLayout,true)

                        val subscriptionInfos = child.findViewById<TextView>(R.id.subscriptionInfos)

                        // Auto-renew counts as on only when auto_renew is present and greater than
                        // 0. Null or 0 gives an off row.
                        val autoRenew = c?.subscription?.auto_renew != null && c?.subscription?.auto_renew!! > 0

                        val renewSwitch = child.findViewById<Switch>(R.id.renew_switch)

                        // Only auto-renew rows get an active switch. A click toggles the switch
                        // off before this listener runs. OK disables the switch and calls
                        // unSubscribe with the product sku. Cancel and back turn the switch back
                        // on.
                        if (autoRenew) {
                                renewSwitch.isChecked = true
                                renewSwitch.isEnabled = true
                                renewSwitch.setOnClickListener {
                                    val alertDialog = android.app.AlertDialog.Builder(activity).create()
                                    alertDialog.setTitle("Désactiver le renouvellement automatique?")
                                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,"OK", DialogInterface.OnClickListener { dialog, which ->

                                            renewSwitch.isEnabled = false
                                            smvMyAccountPresenter.unSubscribe(
                                                SmvDevice.getMsisdn(activity!!.applicationContext),
                                                c?.product?.sku!!)
                                         })
                                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,"Annuler", DialogInterface.OnClickListener { dialog, which ->

                                            renewSwitch.isChecked = true
                                    })
                                    // Returning true consumes every key while the dialog is open.
                                    // Only back dismisses it, and sets the switch back as Cancel
                                    // does.
                                    alertDialog.setOnKeyListener { dialog, keyCode, event ->
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                dialog.dismiss()
                                                renewSwitch.isChecked = true
                                            }
                                            true
                                        }
                                    alertDialog.show()
                                }

                            }else {
                                // Rows without auto-renew show a switch that is off and cannot be
                                // changed.
                                renewSwitch.isChecked = false
                            renewSwitch.isEnabled = false
                            }

                            // The plan name is looked up in ConfigApp.products using the product
                            // sku. The padded spaces line up the labels.
                            val subscriptionInfosString =
                                "Formule : ${ConfigApp.products.get(c?.product?.sku)}" +"\n"+
                                "Date d'achat        : ${c?.subscription?.registered_at}"+"\n"+
                                "Date d'échéance : ${c?.subscription?.ends_at}"

                        // Each label is passed with a bold StyleSpan to SpannableBuilder.
                        var  spannedString =   SpannableBuilder(subscriptionInfosString)
                            .append(
                                "Formule :",
                                SpanBuilder.custom { StyleSpan(Typeface.BOLD) }
                            )
                            .append(
                                "Date d'achat        : ",
                                SpanBuilder.custom { StyleSpan(Typeface.BOLD) }
                            )
                            .append(
                                "Date d'échéance : ",
                                SpanBuilder.custom { StyleSpan(Typeface.BOLD) }
                            )
                            .append(
                                "Renouvellement automatique ",
                                SpanBuilder.custom { StyleSpan(Typeface.BOLD) }
                            )
                            subscriptionInfos.text = spannedString

                        scrollLinearLayout.addView(child)
                    }

                }else {


                // A single message row is shown in place of the list.
                val linearLayoutForNoSubscription = LinearLayout(activity?.applicationContext)

                val child = LayoutInflater.from(activity?.applicationContext).inflate(R.layout.fragment_my_account_no_subscription,linearLayoutForNoSubscription,true)
                val subscriptionInfos = child.findViewById<TextView>(R.id.subscriptionInfos)
                subscriptionInfos.text = getString(R.string.no_subscription_message)

                scrollLinearLayout.addView(child)
                scrollLinearLayout.visibility = View.VISIBLE

            }

        }
    }



    /**
     * Closes the dialog and shows the throwable's message, but only when this screen is the top
     * fragment.
     */
    override fun showError(throwable: Throwable) {
        if (isMyAccountFragmentDisplayed()) {
            AppUtils.dismissProgressDialog()
            Toast.makeText(activity?.applicationContext, throwable.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun userIsLogged() {
        if (isMyAccountFragmentDisplayed()){
            // The stored state now reports a login, so initViews takes the signed-in branch. It
            // fetches subscriptions and switches the button to logout.
            initViews()
            AccountReset.reset(activity!!.applicationContext)
            AppUtils.dismissProgressDialog()
        }
    }

    /**
     * Only shows a toast. The list is not reloaded, so the switch stays as the OK handler left it.
     */
    override fun unsubscribe() {
        Toast.makeText(activity?.applicationContext, getString(R.string.unsubscribe_message_success), Toast.LENGTH_SHORT).show()
    }

    override fun unsubscribeFailure(throwable: Throwable) {
        // Only shows the message. The switch disabled by the OK handler stays disabled.
        Toast.makeText(activity?.applicationContext, throwable.message, Toast.LENGTH_LONG).show()

    }

    override fun userIsLoggout() {

    }

}
