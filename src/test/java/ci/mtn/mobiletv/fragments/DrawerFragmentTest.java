/*
 * Walks the drawer from home and checks that each entry shows its screen and sets the action bar
 * title. The portal entries must load a page under the client's portal base, and some of them add
 * query parameters. Going back to ACCUEIL must leave an empty back stack. loadedUrl waits for a
 * PortalFragment with a title and then reads its WebView's last URL.
 */
package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.Screens;

import com.dalravan.smv_lib.device.SmvDevice;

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
        // The TV entry opens a menu screen whose fragment tag names the root TV menu.
        assertEquals("menu-root-tv", Screens.shown(activity).getTag());
        assertEquals("TV", activity.getSupportActionBar().getTitle());

        Screens.tapDrawer(activity, "MON COMPTE");
        AppHost.waitFor("my account", () -> Screens.shown(activity) instanceof MyAccountFragment);
        assertEquals("MON COMPTE", activity.getSupportActionBar().getTitle());

        String portal = "https://portal.example/statics/clients/CLIENT_ID/app/";
        assertEquals(portal + "subscription.html", openedPage(activity, "ABONNEMENTS"));
        // Signed out, the contact page carries the device's endpoint key and an empty msisdn.
        assertEquals(portal + "contact.html?endpoint_skey=" + SmvDevice.Companion.getDeviceId(activity) + "&msisdn=",
                openedPage(activity, "CONTACT"));
        assertEquals(portal + "faq.html", openedPage(activity, "FAQ"));
        assertEquals(portal + "information.html?app_version=1.0.1", openedPage(activity, "INFORMATIONS"));
        // The Nina TV subscription page is opened by calling displayView directly, and its URL
        // names the premium offer.
        activity.displayView(MENU_ITEM.SUBSCRIPTION_NINA_TV);
        assertEquals(portal + "offer.html?offer=offer-premium&page=ninatv", loadedUrl(activity));

        Screens.tapDrawer(activity, "ACCUEIL");
        AppHost.waitFor("home", () -> Screens.shown(activity) instanceof HomeFragment);
        // ACCUEIL returns to home with the back stack emptied rather than adding to it.
        assertTrue(activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    private static String openedPage(MainActivity activity, String entry) {
        Screens.tapDrawer(activity, entry);
        return loadedUrl(activity);
    }

    private static String loadedUrl(MainActivity activity) {
        AppHost.waitFor("the page", () -> Screens.shown(activity) instanceof PortalFragment
                && activity.getSupportActionBar().getTitle().length() > 0);
        // The portal fragment's view is the WebView itself, so its last loaded URL is the page
        // that was opened.
        return shadowOf((WebView) Screens.shown(activity).getView()).getLastLoadedUrl();
    }
}
