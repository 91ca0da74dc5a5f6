package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.Screens;

import host.AppHost;
import host.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DrawerFragmentTest {
    @Test
    public void theDrawerOpensEachScreenAndTheTitleFollows() throws Exception {
        AppHost.start();
        MainActivity activity = Screens.home();

        Screens.tapDrawer(activity, "TV");
        AppHost.waitFor("the TV menu", () -> Screens.shown(activity) instanceof MenuFragments);
        assertEquals("menu-root-tv", Screens.shown(activity).getTag());
        assertEquals("TV", activity.getSupportActionBar().getTitle());

        Screens.tapDrawer(activity, "MON COMPTE");
        AppHost.waitFor("my account", () -> Screens.shown(activity) instanceof MyAccountFragment);
        assertEquals("MON COMPTE", activity.getSupportActionBar().getTitle());

        Screens.tapDrawer(activity, "ACCUEIL");
        AppHost.waitFor("home", () -> Screens.shown(activity) instanceof HomeFragment);
        assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
