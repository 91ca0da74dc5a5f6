/*
 * Drives the subscription web page's payment bridge against the test backend. Setup signs in,
 * opens the subscriptions entry of the drawer, checks that the web view loaded the subscription
 * page and takes the JavaScript interface registered as SmvPayment. Each test calls that bridge as
 * the page's script would. It then reads the result from the latest toast and from the
 * subscriptions and requests the backend recorded. Gateway errors are switched on and back off
 * within a test, so the later calls in that test take the normal path again.
 */
package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.Screens;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class PortalFragmentTest {
    /**
     * The backend records subscriptions under this number: the signed-in number 05123456 with 225
     * in front.
     */
    private static final String MSISDN = "22505123456";
    /**
     * A successful subscribe is stored by the backend as this SKU followed by " auto-renew".
     */
    private static final String SKU = "com.dalravan.mtnci.tv.1d";
    private Backend backend;
    private MainActivity activity;
    private PortalFragment.PaymentBridge page;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        activity = Screens.home();
        Screens.signIn(activity, backend, "05123456");
        Screens.tapDrawer(activity, "ABONNEMENTS");
        // The drawer tap switches fragments asynchronously, so the test polls the shown fragment
        // until it is the portal before reading its view.
        AppHost.waitFor("the offers", () -> Screens.shown(activity) instanceof PortalFragment);
        WebView webView = (WebView) Screens.shown(activity).getView();
        assertEquals("https://portal.example/statics/clients/CLIENT_ID/app/subscription.html",
                shadowOf(webView).getLastLoadedUrl());
        // The tests call methods on this bridge object directly instead of running the page's
        // script.
        page = (PortalFragment.PaymentBridge) shadowOf(webView).getJavascriptInterface("SmvPayment");
    }

    /**
     * If the latest toast already has this text, the wait ends at once. It can only tell two steps
     * apart when their messages differ, and in each test they do.
     */
    private void waitForToast(String text) {
        AppHost.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anOfferIsRefusedUnpaidThenSubscribedOncePaymentIsGranted() {
        page.subscribe(SKU);
        waitForToast("Solde insuffisant pour cette offre");
        assertTrue(backend.subscriptionsOf(MSISDN).isEmpty());
        // While the gateway fails, the app shows its own failure string rather than a message from
        // the backend.
        backend.setGatewayError(true);
        page.subscribe(SKU);
        waitForToast(activity.getString(R.string.payment_message_failure));
        backend.setGatewayError(false);

        // Once payment is granted for the number, the third attempt succeeds and the first
        // recorded subscription is the auto-renewing SKU.
        backend.grantPayment(MSISDN);
        page.subscribe(SKU);
        waitForToast(activity.getString(R.string.payment_message_success));
        assertEquals(SKU + " auto-renew", backend.subscriptionsOf(MSISDN).get(0));
    }

    @Test
    public void aCouponIsRefusedUntilItIsValid() {
        page.coupon("PROMO1");
        waitForToast("Coupon invalide");
        // The same coupon under a failing gateway gives the generic failure string, not the
        // invalid-coupon message.
        backend.setGatewayError(true);
        page.coupon("PROMO1");
        waitForToast(activity.getString(R.string.payment_message_failure));
        backend.setGatewayError(false);

        // The coupon now maps to a coupon product, so redeeming it adds exactly one subscription.
        backend.grantCoupon("PROMO1", "com.dalravan.mtnci.coupon.tv.7d");
        page.coupon("PROMO1");
        waitForToast(activity.getString(R.string.payment_coupoun_message_success));
        assertEquals(1, backend.subscriptionsOf(MSISDN).size());
    }

    @Test
    public void anAnswerAfterTheUserLeftIsSkipped() {
        // The user leaves before the subscribe answer arrives. The test passes if the request
        // reached the backend and handling the late answer on the closed screen throws nothing.
        page.subscribe(SKU);
        activity.onBackPressed();
        AppHost.waitFor("the offers closed", () -> !(Screens.shown(activity) instanceof PortalFragment));
        AppHost.settle(); // the answer comes back meanwhile
        assertTrue(backend.requests().stream().anyMatch(r -> r.contains("/subscribe/")));
    }
}
