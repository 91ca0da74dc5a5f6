/*
 * Each property returns a view of the My account layout by looking it up by id in the fragment's
 * root view on every read, with nothing cached. Because of the `!!`, reading one before the
 * fragment's view exists, or after it is gone, throws instead of giving null.
 */
package kotlinx.android.synthetic.main.fragment_my_account

import android.support.design.widget.TextInputLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import ci.mtn.mobiletv.R
import ci.mtn.mobiletv.views.ClearableEditText

// The views of fragment_my_account, looked up in the fragment's view.

val Fragment.numberPhoneField: ClearableEditText get() = view!!.findViewById(R.id.numberPhoneField)
val Fragment.inputLayoutNumberPhone: TextInputLayout get() = view!!.findViewById(R.id.inputLayoutNumberPhone)
val Fragment.inputLayoutCode: TextInputLayout get() = view!!.findViewById(R.id.inputLayoutCode)
val Fragment.codeField: EditText get() = view!!.findViewById(R.id.codeField)
val Fragment.signUpBtn: Button get() = view!!.findViewById(R.id.signUpBtn)
val Fragment.subsciptions: View get() = view!!.findViewById(R.id.subsciptions)
val Fragment.show_offer: View get() = view!!.findViewById(R.id.show_offer)
val Fragment.showOfferBtn: Button get() = view!!.findViewById(R.id.showOfferBtn)
/**
 * MyAccountFragmentTest counts this layout's children to know when the subscription rows have been
 * filled in.
 */
val Fragment.scrollLinearLayout: LinearLayout get() = view!!.findViewById(R.id.scrollLinearLayout)
