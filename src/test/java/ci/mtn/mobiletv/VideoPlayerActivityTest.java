/*
 * Plays a video in VideoPlayerActivity with a one-item playlist. Each test builds the activity
 * with VIDEO as its data and NEXT as the playlist extra. The first test checks the loading dialog,
 * the move to the next item on completion, and the close after the last item. The second checks
 * that a playback error shows the error text and closes the player.
 */
package ci.mtn.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import ci.mtn.mobiletv.utils.ConfigApp;

import host.AppHost;
import host.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String VIDEO = "https://apps.vendor.example/index-vod-712-0-token";
    private static final String NEXT = "https://apps.vendor.example/index-vod-713-0-token";
    private VideoPlayerActivity player;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.setData(Uri.parse(VIDEO));
        // The playlist holds what follows VIDEO, so VIDEO plays first and NEXT plays after it.
        intent.putStringArrayListExtra(ConfigApp.INSTANCE.getVIDEO_PLAYLIST(), new ArrayList<>(Arrays.asList(NEXT)));
        player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        video = player.findViewById(R.id.vv);
    }

    @Test
    public void theVideoPlaysThenThePlaylistGoesOn() {
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        // A loading dialog shows until the video reports it is prepared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppHost.videoPrepared(video);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppHost.videoCompleted(video);
        assertEquals(NEXT, shadowOf(video).getVideoURIString());
        // Completing the last item in the playlist finishes the activity, since nothing is left to
        // play.
        AppHost.videoCompleted(video);
        assertTrue(player.isFinishing());
    }

    @Test
    public void anErrorShowsTheMessageAndCloses() {
        // A playback error shows smv_onerror_VideoPlayer as a toast and closes the player right
        // away.
        AppHost.videoFailed(video);
        assertEquals(player.getString(R.string.smv_onerror_VideoPlayer), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
