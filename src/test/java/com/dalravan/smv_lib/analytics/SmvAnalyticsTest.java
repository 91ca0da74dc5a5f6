/*
 * Checks that statistics logged before SmvLib exists are held and then sent once it is ready. A
 * screen name and a VOD are logged first, and only then is SmvLib initialized. Afterwards the
 * backend must hold the screen and video statistics plus an endpoint session. The Google Analytics
 * tracker for the configured ID must also have sent hits carrying the screen name and the VOD
 * title.
 */
package com.dalravan.smv_lib.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import com.dalravan.smv_lib.SmvLibTest;

@RunWith(AppTestRunner.class)
public class SmvAnalyticsTest {
    @Test
    public void statisticsLoggedBeforeSmvLibIsReadyAreReplayedToEveryPlatform() throws Exception {
        Backend backend = AppHost.start();
        Context context = RuntimeEnvironment.getApplication();
        SmvAnalytics.Companion.getInstance().logScreenName("home");
        SmvAnalytics.Companion.getInstance().logVod("701", "Novela du moment");
        SmvLibTest.initialized(context);
        // At least three entries: the two logged statistics and the session statistic.
        AppHost.waitFor("the replayed statistics", () -> backend.statistics().size() >= 3);
        assertTrue(backend.statistics().stream().anyMatch(s -> s.startsWith("screen ") && s.contains("\"home\"")));
        assertTrue(backend.statistics().stream().anyMatch(s -> s.startsWith("video ") && s.contains("\"701\"")));
        assertTrue(backend.statistics().stream().anyMatch(s -> s.startsWith("endpoint-session ")));
        // A tracker for the configured analytics ID exposes the hits it sent. In those hits, &cd
        // holds the screen name and &el the event label.
        Tracker tracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-1");
        assertTrue(tracker.getSentHits().stream().anyMatch(hit -> "home".equals(hit.get("&cd"))));
        assertTrue(tracker.getSentHits().stream().anyMatch(hit -> "Novela du moment".equals(hit.get("&el"))));
    }
}
