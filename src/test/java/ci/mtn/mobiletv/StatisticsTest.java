/*
 * Checks what the statistics send while the user moves between screens. Every screen shown is
 * logged under its key, and one session covers them all. After the app has been away for more than
 * five minutes, a return logs a second session. The test moves the main looper's clock to simulate
 * the wait.
 */
package ci.mtn.mobiletv;

import static org.junit.Assert.assertEquals;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "com.dalravan.smv_lib") // its clock is then the device's, which the test moves
public class StatisticsTest {
    private Backend backend;

    private long count(String prefix) {
        return backend.statistics().stream().filter(s -> s.startsWith(prefix)).count();
    }

    /**
     * Waits for a screen statistic whose body holds the key in quotes, so that "home" does not
     * also match a longer key.
     */
    private void waitForScreen(String statKey) {
        AppHost.waitFor("the screen " + statKey, () -> backend.statistics().stream()
                .anyMatch(s -> s.startsWith("screen ") && s.contains("\"" + statKey + "\"")));
    }

    @Test
    public void eachScreenIsLoggedAndAReturnAfterFiveMinutesIsANewSession() throws Exception {
        backend = AppHost.start();
        ActivityController<MainActivity> controller = Screens.homeController();
        waitForScreen("home");
        Screens.tapDrawer(controller.get(), "MON COMPTE");
        waitForScreen("my-account");
        Screens.tapDrawer(controller.get(), "PROGRAMME TV");
        waitForScreen("epg");
        // Three screens in a row stay inside the single session opened at start.
        assertEquals(1, count("endpoint-session "));

        controller.pause().stop();
        // Six idle minutes while stopped is longer than the five-minute gap, so the resume that
        // follows must open session number two.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.MINUTES);
        controller.start().resume();
        AppHost.waitFor("the new session", () -> count("endpoint-session ") == 2);
    }
}
