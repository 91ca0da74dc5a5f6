/*
 * Checks where taps on menu cells lead. Signed out, a cell leads to the account screen with a
 * toast. Signed in, it leads to the video player, the portal web page or the radio screen,
 * depending on the cell. Helpers open a drawer menu and a cell, wait for a screen that is not a
 * menu, report it and press back. They also catch the video player's start intent. Expected video
 * URLs end with the device access token, which is read fresh each time. A last test taps the
 * loaded ad banner and checks that it routes to a menu.
 */
package ci.mtn.mobiletv.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.Screens;
import ci.mtn.mobiletv.VideoPlayerActivity;
import ci.mtn.mobiletv.fragments.MenuFragments;
import ci.mtn.mobiletv.fragments.MyAccountFragment;
import ci.mtn.mobiletv.fragments.PortalFragment;
import ci.mtn.mobiletv.fragments.RadioFragment;
import ci.mtn.mobiletv.utils.ConfigApp;

import com.dalravan.smv_lib.ads.SmvAdsView;
import com.dalravan.smv_lib.device.SmvDevice;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelItemHandlerTest {
    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        activity = Screens.home();
    }

    /**
     * Access token SmvLib stores for this device. The expected video URLs end with it.
     */
    private String token() {
        return SmvDevice.Companion.getAccessToken(activity);
    }

    private void open(String menu, String cell) {
        Screens.tapDrawer(activity, menu);
        Screens.tapCell(activity, cell);
    }

    /**
     * Returns the portal's last loaded URL, or else the shown fragment's simple class name. It
     * then presses back, so the next cell tap happens on the menu again.
     */
    private String opened() {
        AppHost.waitFor("the next screen", () -> !(Screens.shown(activity) instanceof MenuFragments));
        String shown = Screens.shown(activity) instanceof PortalFragment
                ? shadowOf((WebView) Screens.shown(activity).getView()).getLastLoadedUrl()
                : Screens.shown(activity).getClass().getSimpleName();
        activity.onBackPressed();
        return shown;
    }

    /**
     * True only when a menu is shown whose statistics key equals key. This is how the root and
     * sub-menus are told apart.
     */
    private boolean menuShown(String key) {
        return Screens.shown(activity) instanceof MenuFragments && key.equals(((MenuFragments) Screens.shown(activity)).getStatKey());
    }

    /**
     * Each poll consumes the next started activity. Intents for other activities are passed over,
     * and the first one aimed at VideoPlayerActivity is returned. The one-element array carries
     * that intent out of the lambda.
     */
    private Intent startedVideo() {
        Intent[] video = new Intent[1];
        AppHost.waitFor("the video player", () -> {
            video[0] = shadowOf(activity).getNextStartedActivity();
            return video[0] != null && video[0].getComponent() != null
                    && VideoPlayerActivity.class.getName().equals(video[0].getComponent().getClassName());
        });
        return video[0];
    }

    @Test
    public void aCellOpensMyAccountWhenSignedOut() {
        // Without a signed-in account, the tap falls through to the account screen and the logout
        // message is toasted.
        open("TV", "RTI 1");
        AppHost.waitFor("my account", () -> Screens.shown(activity) instanceof MyAccountFragment);
        assertEquals(activity.getString(R.string.logout_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachKindOfCellOpensItsScreenOnceTheAccountChecks() {
        Screens.signIn(activity, backend, "05123456");
        open("TV", "RTI 1");
        // A live channel starts the player with an index-live URL that ends in the token, and with
        // isLive set to true.
        Intent live = startedVideo();
        assertEquals("https://apps.vendor.example/index-live-11-0-" + token(), live.getDataString());
        assertTrue(live.getBooleanExtra("isLive", false));

        // The next three cells of the same menu open a premium offer page with offer and page
        // query parameters, the plain subscription page, and the radio screen.
        Screens.tapCell(activity, "NINA TV");
        assertEquals("https://portal.example/statics/clients/CLIENT_ID/app/offer.html?offer=offer-premium&page=ninatv", opened());
        Screens.tapCell(activity, "A+ Ivoire");
        assertEquals("https://portal.example/statics/clients/CLIENT_ID/app/subscription.html", opened());
        Screens.tapCell(activity, "Radio Jam TV");
        assertEquals("RadioFragment", opened());
        // A cell in the radio menu reaches the same radio screen.
        open("RADIO", "Radio Nostalgie");
        assertEquals("RadioFragment", opened());
    }

    @Test
    public void aSubMenuListsItsElementsAndAVodPlaysWithItsPlaylist() {
        Screens.signIn(activity, backend, "05123456");
        // A VOD URL is this prefix, the element identifier, "-0-" and the token. For example,
        // element 713 gives index-vod-713-0-<token>.
        String index = "https://apps.vendor.example/index-vod-";
        open("SÉRIES AFRICAINES", "Bienvenue à Abidjan"); // beside a sub-menu, which has no place in the playlist
        // The playlist is read from the extra whose key ConfigApp supplies.
        assertEquals(Arrays.asList(index + "711-0-" + token()), startedVideo().getStringArrayListExtra(ConfigApp.INSTANCE.getVIDEO_PLAYLIST()));
        Screens.tapCell(activity, "Ma famille, saison 1");
        // The season cell is a sub-menu, so a menu with its own statistics key appears instead of
        // the player.
        AppHost.waitFor("the sub-menu", () -> menuShown("menu-serie-africaine-saison-1"));
        Screens.tapCell(activity, "Saison 1, épisode 2");
        // The tapped episode is the data URL, and the playlist lists the season's episodes in
        // order, 712 then 713.
        Intent vod = startedVideo();
        assertEquals(index + "713-0-" + token(), vod.getDataString());
        assertEquals(Arrays.asList(index + "712-0-" + token(), index + "713-0-" + token()),
                vod.getStringArrayListExtra(ConfigApp.INSTANCE.getVIDEO_PLAYLIST()));
        // Playing a VOD posts a video statistic that names the element.
        AppHost.waitFor("the VOD statistic", () -> backend.statistics().stream()
                .anyMatch(s -> s.startsWith("video ") && s.contains("\"713\"")));
    }

    @Test
    public void aTapOnTheAdsBannerRoutesTheAd() {
        SmvAdsView ads = activity.findViewById(R.id.smvAdsView);
        // The tap waits until the banner's single child is an ImageSwitcher whose current
        // ImageView holds a drawable.
        AppHost.waitFor("the first ad", () -> ads.getChildCount() == 1 && ads.getChildAt(0).getClass().getSimpleName()
                .equals("ImageSwitcher") && ((android.widget.ImageSwitcher) ads.getChildAt(0)).getCurrentView() != null
                && ((android.widget.ImageView) ((android.widget.ImageSwitcher) ads.getChildAt(0)).getCurrentView()).getDrawable() != null);
        ads.getChildAt(0).performClick();
        // This ad routes to the radio root menu, recognised by its statistics key.
        AppHost.waitFor("the radio menu", () -> menuShown("menu-root-radio"));
    }
}
