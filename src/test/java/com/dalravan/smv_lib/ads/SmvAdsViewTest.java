/*
 * Runs SmvAdsView in a bare activity after SmvLib is initialized, first with the backend serving
 * no ads and then with ads. Checks that the view hides on an empty answer and shows the first
 * image. Checks that taps are reported only once a listener is set. Checks that the slideshow
 * moves on after the view is detached and reattached.
 */
package com.dalravan.smv_lib.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dalravan.smv_lib.SmvLibTest;
import com.dalravan.smv_lib.data.model.AdResponse;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmvAdsViewTest {
    @Test
    public void theAdsShowAsASlideshowAndATapHandsOnTheAd() throws Exception {
        Backend backend = AppHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmvLibTest.initialized(activity.getApplicationContext());
        SmvAdsView adsView = new SmvAdsView(activity);
        activity.setContentView(adsView);
        AtomicReference<AdResponse> tapped = new AtomicReference<>();
        AtomicInteger position = new AtomicInteger(-1);
        String url = "https://api.example/api/v2/client/YOUR_CLIENT_ID/menu/ads-partner";
        // An empty ads answer must leave the view GONE. Settling after the request is seen lets
        // the answer be handled before the check.
        backend.setNoAds(true);
        adsView.loadAds(url);
        AppHost.waitFor("the empty answer", () -> backend.requests().stream().anyMatch(r -> r.endsWith("/ads-partner")));
        AppHost.settle();
        assertEquals(View.GONE, adsView.getVisibility());

        backend.setNoAds(false);
        adsView.loadAds(url);
        AppHost.waitFor("the first ad image", () -> adsView.getChildCount() == 1
                && ((ImageView) adsView.imageSwitcher.getCurrentView()).getDrawable() != null);
        assertEquals(View.VISIBLE, adsView.getVisibility());
        // A click with no listener set must not throw.
        adsView.imageSwitcher.performClick(); // no listener yet
        // The listener receives the whole ads response and the index of the shown ad: 0 for the
        // first of three.
        adsView.setSmvAdsViewListener((ads, index) -> {
            tapped.set(ads);
            position.set(index);
        });
        adsView.imageSwitcher.performClick();
        assertNotNull(tapped.get());
        assertEquals(3, tapped.get().getData().getElements().size());
        assertEquals(0, position.get());

        // scrolled out past a slide, then back: the slideshow goes on
        activity.setContentView(new View(activity));
        // Two settles while the view is detached give the slideshow timers time to run with the
        // view off screen.
        AppHost.settle();
        AppHost.settle();
        activity.setContentView(adsView);
        // After reattaching, the switcher must move on to a different view, compared by identity.
        View shown = adsView.imageSwitcher.getCurrentView();
        AppHost.waitFor("the next ad", () -> adsView.imageSwitcher.getCurrentView() != shown);
    }
}
