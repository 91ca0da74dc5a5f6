/*
 * Drives the My account screen against the test backend. It covers asking for an SMS code, signing
 * in with a delivered or typed code, rejecting bad numbers, prefilling the number from the SIM,
 * listing subscriptions, turning auto-renew off and signing out. Each test starts on home.
 * Screens.signIn grants the SMS permissions and delivers the code's SMS, while openSignedOut only
 * opens the screen so a test can choose its own permissions.
 */
package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.Screens;

import com.dalravan.smv_lib.device.SmvDevice;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MyAccountFragmentTest {
    private static final String NUMBER = "05123456";
    /**
     * The number is typed without the "225" prefix, while the backend and the prefs know the
     * account by the prefixed form.
     */
    private static final String MSISDN = "225" + NUMBER;
    private static final String SKU = "com.dalravan.mtnci.tv.7d";
    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        activity = Screens.home();
    }

    private void openSignedOut() {
        Screens.tapDrawer(activity, "MON COMPTE");
        AppHost.waitFor("my account", () -> Screens.shown(activity) instanceof MyAccountFragment);
    }

    /**
     * Types the number and taps the button, then returns the number field's error, which is null
     * when the number is accepted.
     */
    private CharSequence askCode(String number) {
        ((EditText) activity.findViewById(R.id.numberPhoneField)).setText(number);
        activity.findViewById(R.id.signUpBtn).performClick();
        return ((TextInputLayout) activity.findViewById(R.id.inputLayoutNumberPhone)).getError();
    }

    /**
     * The rows are filled in after sign-in, so this waits until at least one row exists.
     */
    private LinearLayout subscriptions() {
        LinearLayout rows = activity.findViewById(R.id.scrollLinearLayout);
        AppHost.waitFor("the subscriptions", () -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void theSmsCodeSignsTheNumberIn() {
        Screens.signIn(activity, backend, NUMBER);
        assertTrue(backend.isSignedIn(MSISDN));
        assertEquals(MSISDN, SmvDevice.Companion.getMsisdn(activity));
    }

    @Test
    public void eachBadNumberHasItsOwnError() {
        openSignedOut();
        // Opening the screen asks for RECEIVE_SMS first.
        assertEquals(Manifest.permission.RECEIVE_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(activity.getString(R.string.my_account_message_error_number_phone_is_missing), askCode(""));
        // "0512345" has seven digits where NUMBER has eight, so it is rejected as invalid before
        // any SMS is asked for.
        assertEquals(activity.getString(R.string.my_account_message_error_number_phone_invalid), askCode("0512345"));
        // "07123456" differs from NUMBER only in its second digit, and it gets the bad-operator
        // error. No SMS is ever sent to its prefixed number.
        assertEquals(activity.getString(R.string.my_account_message_error_number_phone_bad_operator), askCode("07123456"));
        assertEquals(null, backend.peekSms("22507123456"));
    }

    @Test
    public void aCodeTypedByHandSignsInOnlyWithFiveCharacters() {
        // Only READ_SMS is granted, and this test never delivers the SMS, so the code has to be
        // typed into the field.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        openSignedOut();
        askCode(NUMBER);
        AppHost.waitFor("the code field", () -> activity.findViewById(R.id.inputLayoutCode).getVisibility() == View.VISIBLE
                && backend.peekSms(MSISDN) != null);
        EditText code = activity.findViewById(R.id.codeField);
        code.setText("1234");
        activity.findViewById(R.id.signUpBtn).performClick();
        // A four-character code is refused on the spot with "Code coupon incorrect".
        assertEquals("Code coupon incorrect", ((TextInputLayout) activity.findViewById(R.id.inputLayoutCode)).getError());

        String sms = backend.takeSms(MSISDN).body;
        // The right code is the last five characters of the SMS body. The wrong code is "00000",
        // or "11111" when the right code is itself "00000", so it always differs from the right
        // one.
        String right = sms.substring(sms.length() - 5);
        code.setText(right.equals("00000") ? "11111" : "00000");
        activity.findViewById(R.id.signUpBtn).performClick();
        // A wrong code of the right length reaches the backend and is refused, which shows the
        // network error toast.
        AppHost.waitFor("the refused code", () -> activity.getString(R.string.error_network_message).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request has reached the device init path by this point, counting the ask for
        // the code and both wrong attempts.
        assertEquals(1, backend.requests().stream().filter(r -> r.contains("/client/device/init/")).count());
        code.setText(right);
        activity.findViewById(R.id.signUpBtn).performClick();
        AppHost.waitFor("signed in", () -> backend.isSignedIn(MSISDN) && SmvDevice.Companion.isLoggedIn(activity));
    }

    @Test
    public void theSimNumberIsReadWhenThePhoneStateMayBeRead() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM reports "+22505987654". The field must show only the last eight digits, while
        // the prefs keep the full number, plus sign included.
        shadowOf(telephony).setLine1Number("+22505987654");
        shadowOf(telephony).setSimCountryIso("ci");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        openSignedOut();
        assertEquals("05987654", ((EditText) activity.findViewById(R.id.numberPhoneField)).getText().toString());
        assertEquals("+22505987654", SmvDevice.Companion.getMsisdn(activity));
    }

    @Test
    public void theSubscriptionsAreListedAndAutoRenewIsTurnedOffOnceConfirmed() {
        // The account starts with one subscription whose auto-renew is on, so the switch starts
        // checked and enabled.
        backend.grantSubscription(MSISDN, SKU, true);
        Screens.signIn(activity, backend, NUMBER);
        View row = subscriptions().getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.subscriptionInfos)).getText().toString()
                .startsWith("Formule : Abonnement TV hebdomadaire\nDate d'achat"));
        Switch renew = row.findViewById(R.id.renew_switch);
        assertTrue(renew.isChecked() && renew.isEnabled());

        renew.performClick();
        // Cancelling the confirmation leaves the switch checked, and the backend still lists the
        // subscription with auto-renew.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertTrue(renew.isChecked());
        assertEquals(Collections.singletonList(SKU + " auto-renew"), backend.subscriptionsOf(MSISDN));

        renew.performClick();
        // Confirming turns auto-renew off on the backend, which then lists the SKU without "
        // auto-renew".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the success toast", () -> activity.getString(R.string.unsubscribe_message_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList(SKU), backend.subscriptionsOf(MSISDN));
    }

    @Test
    public void aRefusedUnsubscribeShowsTheBackendsMessage() {
        backend.grantSubscription(MSISDN, SKU, true);
        Screens.signIn(activity, backend, NUMBER);
        Switch renew = subscriptions().getChildAt(0).findViewById(R.id.renew_switch);
        // With the backend down, the confirmed unsubscribe fails. Its toast carries the backend's
        // own message, and the switch is left disabled.
        backend.setDown(true);
        renew.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor("the failure", () -> "Service indisponible".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(renew.isEnabled());
    }

    @Test
    public void withoutSubscriptionTheOffersAndTheLogoutAreThere() {
        Screens.signIn(activity, backend, NUMBER);
        // With no subscription, the list holds a single row that shows no_subscription_message.
        assertEquals(activity.getString(R.string.no_subscription_message),
                ((TextView) subscriptions().getChildAt(0).findViewById(R.id.subscriptionInfos)).getText().toString());

        activity.findViewById(R.id.showOfferBtn).performClick();
        AppHost.waitFor("the offers", () -> Screens.shown(activity) instanceof PortalFragment);
        // Going back from the offers page returns to My account, and the wait covers the button
        // being laid out again.
        activity.onBackPressed();
        AppHost.waitFor("my account", () -> Screens.shown(activity) instanceof MyAccountFragment
                && activity.findViewById(R.id.signUpBtn) != null);

        // Signed in, the same button logs out. It clears the backend session and the local flag,
        // and its label goes back to asking for a code.
        activity.findViewById(R.id.signUpBtn).performClick();
        AppHost.waitFor("signed out", () -> !backend.isSignedIn(MSISDN));
        assertFalse(SmvDevice.Companion.isLoggedIn(activity));
        assertEquals(activity.getString(R.string.my_account_message_button_ask_code_for_identification),
                ((Button) activity.findViewById(R.id.signUpBtn)).getText().toString());
    }
}
