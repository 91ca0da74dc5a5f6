/*
 * Checks home. The highlights section comes first, then radio and TV, then one section per menu in
 * rank order, ten in all. A refresh asks for the menus again. A backend that is down hides the
 * list behind the empty text. An offline start shows the no-internet snackbar on the new
 * activity's window.
 */
package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.Screens;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HomeFragmentTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
    }

    /**
     * Counts the requests for the root TV menu, which are made once per load of home.
     */
    private long menuCalls() {
        return backend.requests().stream().filter(r -> r.contains("/menu/menu-root-tv")).count();
    }

    @Test
    public void theHighlightsComeFirstThenOneSectionPerMenuInRank() {
        HomeFragment home = (HomeFragment) Screens.shown(Screens.home());
        AppHost.waitFor("ten sections", () -> home.getSectionAdapter().getSectionsMap().size() == 10);
        // The map keeps insertion order, so this list checks the order the sections were added in
        // and not just their names.
        assertEquals(Arrays.asList("ads", "radio", "tv", "events", "telenovelas", "africaine", "internationale",
                "metrage", "documentaire", "jeunesse"), new ArrayList<>(home.getSectionAdapter().getSectionsMap().keySet()));

        home.onRefresh(); // what the pull to refresh calls
        // The first load made one call, so a count of 2 shows the refresh fetched the menus again.
        AppHost.waitFor("the menus asked again", () -> menuCalls() == 2);
        AppHost.waitFor("ten sections", () -> home.getSectionAdapter().getSectionsMap().size() == 10);
    }

    @Test
    public void theEmptyTextShowsWhenTheBackendIsDown() {
        backend.setDown(true);
        MainActivity activity = Screens.home();
        AppHost.waitFor("the empty text", () -> activity.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        // When the backend is down, the refresh layout is hidden entirely and the empty text is
        // shown in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void theNoInternetMessageShowsOffline() {
        // A first home shown online, and then closed, so that the next home starts while offline.
        Screens.homeController().pause().stop().destroy(); // a first visit, left online
        AppHost.setOnline(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = Screens.home();
        assertTrue(CommonFragment.Companion.getSnackbar().isShownOrQueued());
        // The snackbar belongs to the window of the activity just shown, not to the one destroyed
        // earlier.
        assertEquals(activity.getWindow().getDecorView(), CommonFragment.Companion.getSnackbar().getView().getRootView());
    }
}
