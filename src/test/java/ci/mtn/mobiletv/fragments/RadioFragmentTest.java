/*
 * Exercises the radio station screen and its background audio service. Setup signs in and opens
 * one station from the radio menu. The tests then tap its play and stop buttons and run the
 * services those taps started. Each status label read is added to a history of distinct values, so
 * a test can check the order of states it passed through. Playback is read from
 * AudioBackground.isPlaying, while the notification and the backend's statistics confirm the side
 * effects.
 */
package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.Screens;
import ci.mtn.mobiletv.services.AudioBackground;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class RadioFragmentTest {
    private Backend backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Status texts in the order they were seen, with consecutive repeats collapsed. Only status()
     * fills it.
     */
    private final List<String> statuses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        // The controller is kept, not just the activity, so that a new intent can later be
        // delivered to the same activity.
        controller = Screens.homeController();
        activity = controller.get();
        Screens.signIn(activity, backend, "05123456");
        Screens.tapDrawer(activity, "RADIO");
        Screens.tapCell(activity, "Radio Nostalgie");
        AppHost.waitFor("the radio screen", () -> Screens.shown(activity) instanceof RadioFragment);
    }

    /**
     * A click only requests the audio service. Running the started services afterwards is what
     * makes playback begin or end.
     */
    private void tap(int button) throws Exception {
        activity.findViewById(button).performClick();
        AppHost.runStartedServices(activity);
    }

    /**
     * Appends the label only when it differs from the last entry. For example, reads of stop,
     * loading, loading, live record [stop, loading, live], so polling does not flood the history.
     */
    private String status() {
        String status = ((TextView) activity.findViewById(R.id.radioStatus)).getText().toString();
        if (statuses.isEmpty() || !statuses.get(statuses.size() - 1).equals(status)) {
            statuses.add(status);
        }
        return status;
    }

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void playGoesLiveWithItsNotificationAndStopEndsIt() throws Exception {
        // Records the initial "stop" before playing, since the expected history starts with it.
        status();
        tap(R.id.playBtn);
        AppHost.waitFor("live", () -> status().equals("live"));
        assertEquals(List.of("stop", "loading", "live"), statuses);
        assertTrue(AudioBackground.isPlaying());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Vous écoutez Radio Nostalgie", shadowOf(shown).getContentText());
        // The statistic is matched by its "video " prefix and by quoted fields in its body.
        AppHost.waitFor("the live statistic", () -> backend.statistics().stream()
                .anyMatch(s -> s.startsWith("video ") && s.contains("\"live\"") && s.contains("\"21\"")));

        // the notification's tap brings back the station's screen
        activity.onBackPressed();
        // Sending the notification's pending intent records an activity start. Delivering that
        // intent through the controller must bring back the radio screen with the same station
        // name.
        shown.contentIntent.send();
        Intent back = shadowOf(activity.getApplication()).getNextStartedActivity();
        controller.newIntent(back);
        AppHost.waitFor("the radio screen again", () -> Screens.shown(activity) instanceof RadioFragment);
        assertEquals("Radio Nostalgie", ((TextView) activity.findViewById(R.id.radioName)).getText().toString());

        // Stopping must also clear playback and remove every notification.
        tap(R.id.stopBtn);
        AppHost.waitFor("stopped", () -> status().equals("stop"));
        assertFalse(AudioBackground.isPlaying());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void playTappedTwiceQuicklyPlaysOneStream() throws Exception {
        // players report calls in a wrong state as a device does
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(
                org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // This first click runs no started services, so the second tap comes while the first
        // stream is still preparing, with players emulating invalid-state errors.
        activity.findViewById(R.id.playBtn).performClick();
        tap(R.id.playBtn); // the second tap before the first stream is ready
        AppHost.waitFor("live", () -> status().equals("live"));
        // Settling lets any late callback from the earlier player run before playback is checked.
        AppHost.settle();
        assertTrue(AudioBackground.isPlaying());
    }

    @Test
    public void aVideoStopsTheRadioFirst() throws Exception {
        tap(R.id.playBtn);
        AppHost.waitFor("live", () -> status().equals("live"));
        activity.onBackPressed();
        Screens.tapDrawer(activity, "TELENOVELAS");
        Screens.tapCell(activity, "Épisode 1");
        // Each poll runs the started services, because the stop request takes effect only then.
        // The checked ClassNotFoundException cannot leave the lambda, so it is wrapped in an
        // AssertionError.
        AppHost.waitFor("the radio stopped", () -> {
            try {
                AppHost.runStartedServices(activity);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            return !AudioBackground.isPlaying();
        });
    }
}
