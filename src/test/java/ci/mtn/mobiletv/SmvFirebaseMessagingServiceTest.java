/*
 * Tests the two Firebase services. A push message must become one notification per uniq_id, and
 * tapping it must open MainActivity showing the text in a dialog. A refreshed token must be sent
 * only once SmvLib has registered the device, and it must be stored against the device's identity
 * key.
 */
package ci.mtn.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ci.mtn.mobiletv.utils.AppUtils;

import com.dalravan.smv_lib.SmvFirebaseInstanceIDService;
import com.dalravan.smv_lib.SmvLibTest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class SmvFirebaseMessagingServiceTest {
    private Backend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a data message whose "message" entry is itself a JSON string with the text and
     * uniq_id. The id becomes the notification's id, as getNotification(7) shows.
     */
    private static RemoteMessage push(String text, int id) {
        return new RemoteMessage(Collections.singletonMap("message",
                "{\"message\": \"" + text + "\", \"uniq_id\": " + id + "}"));
    }

    @Test
    public void aPushMessageIsNotifiedAndItsTapShowsIt() throws Exception {
        SmvFirebaseMessagingService service = Robolectric.buildService(SmvFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(push("Nouveau film ce soir", 7));
        // Both messages share id 7, so the second replaces the first. The message without a
        // "message" entry posts nothing, which leaves a count of 1.
        service.onMessageReceived(push("Match en direct ce soir", 7));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("other", "x")));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Match en direct ce soir", shadowOf(notification).getContentText());

        // With the intro marked as seen, the tapped intent opens home rather than the onboarding,
        // so the dialog holding the push text appears.
        AppUtils.Companion.setIntroductionIsLaunch(context);
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, tapped).setup();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Match en direct ce soir", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aNewTokenIsSentOnceTheDeviceIsRegistered() {
        SmvFirebaseInstanceIDService service = Robolectric.buildService(SmvFirebaseInstanceIDService.class).create().get();
        service.onTokenRefresh();
        AppHost.settle();
        // Before the device is registered, a token refresh sends no request at all.
        assertEquals(0, backend.requests().size());

        SmvLibTest.initialized(context);
        // Initialization may already send the token, so only requests after this count are
        // compared, and the refresh must add exactly one.
        long sent = backend.requests().stream().filter(r -> r.startsWith("GET apps.vendor.example")).count();
        service.onTokenRefresh();
        AppHost.waitFor("the token sent", () -> backend.requests().stream()
                .filter(r -> r.startsWith("GET apps.vendor.example")).count() == sent + 1);
        // The backend files tokens under the identity_key that SmvLib stored, and the one filed
        // must be Firebase's current token.
        String device = context.getSharedPreferences("mSharedPreference", 0).getString("identity_key", "");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.notificationTokens().get(device));
    }
}
