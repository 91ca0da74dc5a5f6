// Host side (stubs/): what the device and its network do for the app under Robolectric, shared by
// the tests and the start harness: the backend stand-in, Retrofit's Android platform, media info
// for the shadow MediaPlayer, VideoView's player events, SMS delivery, and waiting for async work.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.VideoView;

import host.backend.Backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public final class AppHost {
    private AppHost() {}

    /** Brings the backend stand-in up (fresh state) and readies the host for the app. */
    public static Backend start() throws Exception {
        RetrofitAndroidPlatform.force();
        setOnline(RuntimeEnvironment.getApplication(), true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 50));
        return Backend.start();
    }

    /**
     * The device's network, as a phone reports it: Wi-Fi connected (or nothing connected when
     * offline), each network with its type name.
     */
    public static void setOnline(Context context, boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", online);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(manager).setActiveNetworkInfo(online ? wifi : null);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /**
     * Runs the main looper, its clock going with the real one (so frames and delayed work run),
     * until done, or fails after the timeout.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what the main looper has due in the next frame. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the app's requests in flight finish. */
    public static void settle() {
        long end = System.currentTimeMillis() + 3000;
        waitFor("the network to settle", () -> System.currentTimeMillis() > end);
    }

    /**
     * Launches the activity the given one started, as the system does, or gives the given one back
     * when it started none.
     */
    @SuppressWarnings("unchecked")
    public static Activity launchStarted(Activity activity) throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            return activity;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the services the app started, as the system does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices(Context context) throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null; ) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** What a first-time user does on the onboarding: pages through the cards and finishes. */
    public static void finishOnboarding(Activity onboarding) {
        onboarding.findViewById(com.codemybrainsout.onboarder.R.id.ivNext).performClick();
        onboarding.findViewById(com.codemybrainsout.onboarder.R.id.ivNext).performClick();
        onboarding.findViewById(com.codemybrainsout.onboarder.R.id.btn_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers an SMS the stand-in sent as the phone network does: an SMS_RECEIVED broadcast. */
    public static void deliverSms(Context context, Backend.Sms sms) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu(sms.from, sms.body)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    /** A 3GPP SMS-DELIVER PDU with the sender's digits and the text in UCS-2. */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00); // no SMSC address
        out.write(0x04); // SMS-DELIVER
        out.write(from.length());
        out.write(0x81); // unknown numbering plan
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        out.write(0x00); // protocol id
        out.write(0x08); // UCS-2
        out.write(new byte[] {0x62, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** The player events a VideoView's MediaPlayer would report. */
    public static void videoPrepared(VideoView view) {
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
    }

    public static void videoCompleted(VideoView view) {
        shadowOf(view).getOnCompletionListener().onCompletion(new MediaPlayer());
    }

    public static void videoFailed(VideoView view) {
        shadowOf(view).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }
}
