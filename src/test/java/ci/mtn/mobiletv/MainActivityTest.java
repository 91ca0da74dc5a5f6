/*
 * Covers how MainActivity starts. It shows the onboarding on a first launch and again when the
 * stored version differs. It ends quietly when destroyed right after create. On a later start
 * whose token has expired on the backend, it still loads the catalogue. Each test first starts the
 * test backend through AppHost.
 */
package ci.mtn.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import ci.mtn.mobiletv.fragments.HomeFragment;
import ci.mtn.mobiletv.utils.AppUtils;
import ci.mtn.mobiletv.utils.ConfigApp;

import com.dalravan.smv_lib.SmvLib;
import com.dalravan.smv_lib.SmvLibTest;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private Backend backend;
    private Context context;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aMainActivityClosedBeforeItStartsEndsQuietly() {
        // Marking the intro as seen keeps MainActivity from handing over to the onboarding, so the
        // test only checks that create followed by destroy throws nothing.
        AppUtils.Companion.setIntroductionIsLaunch(context);
        Robolectric.buildActivity(MainActivity.class).create().destroy();
    }

    @Test
    public void firstLaunchShowsTheOnboardingThenHomeWithTheDeviceRegistered() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a first launch MainActivity finishes itself and leaves the onboarding activity it
        // started as the next screen.
        assertTrue(main.isFinishing());
        Activity onboarding = AppHost.launchStarted(main);
        assertTrue(onboarding instanceof GradientBackgroundExampleActivity);
        assertEquals(3, ((ViewPager) onboarding.findViewById(com.codemybrainsout.onboarder.R.id.vp_pager)).getAdapter().getCount());

        AppHost.finishOnboarding(onboarding);
        // Finishing the onboarding records the intro as seen, which is why the MainActivity it
        // starts next stays open instead of finishing.
        assertTrue(AppUtils.Companion.isIntroductionIsLaunch(context));
        MainActivity home = (MainActivity) AppHost.launchStarted(onboarding);
        assertFalse(home.isFinishing());
        AppHost.waitFor("the home screen", () -> home.getSupportFragmentManager().findFragmentByTag("home") != null);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Reaching home means the device was registered: SmvLib stored a non-empty endpoint key
        // and access token in the shared prefs.
        assertFalse(context.getSharedPreferences("mSharedPreference", 0).getString("endpoint_key", "").isEmpty());
        assertFalse(context.getSharedPreferences("mSharedPreference", 0).getString("access_token", "").isEmpty());
    }

    @Test
    public void aNewVersionShowsTheOnboardingAgain() {
        // The intro flag is set, but the stored version "0.9.1" differs from the app's (1.0.1 in
        // DrawerFragmentTest), and that alone brings the onboarding back.
        context.getSharedPreferences("mSharedPreference", 0).edit()
                .putBoolean(ConfigApp.INSTANCE.getAPP_LAUNCH_INTRODUCTION_PAGE(), true)
                .putString(ConfigApp.INSTANCE.getAPP_VERSION(), "0.9.1").commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(GradientBackgroundExampleActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLaterStartWithAnExpiredTokenShowsTheCatalogue() {
        // A one-second lifetime lets the token issued by SmvLibTest.initialized expire during
        // settle(). The lifetime is then restored so that the tokens issued afterwards last.
        backend.setTokenLifetime(1);
        SmvLibTest.initialized(context);
        AppHost.settle(); // the token has expired on the backend
        backend.setTokenLifetime(3600);
        ReflectionHelpers.setStaticField(SmvLib.class, "instance", null); // a new app process, the prefs kept
        MainActivity activity = Screens.home();
        HomeFragment home = (HomeFragment) Screens.shown(activity);
        // Ten sections with the empty text hidden show that the expired token did not stop home
        // from loading.
        AppHost.waitFor("ten sections", () -> home.getSectionAdapter().getSectionsMap().size() == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyText).getVisibility());
    }
}
