/*
 * Opens the TV guide from the drawer on home. With the backend up, the list shows three
 * programmes, each formatted as a time range followed by the title. With the backend down, the
 * screen shows the empty message instead.
 */
package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.R;
import ci.mtn.mobiletv.Screens;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class EpgFragmentTest {
    private Backend backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        activity = Screens.home();
    }

    @Test
    public void theGuideListsTheProgrammes() {
        Screens.tapDrawer(activity, "PROGRAMME TV");
        // The list appears before its data, so the wait covers both the view and its adapter.
        AppHost.waitFor("the programmes", () -> activity.findViewById(R.id.epgList) != null
                && ((ListView) activity.findViewById(R.id.epgList)).getAdapter() != null);
        ListView list = activity.findViewById(R.id.epgList);
        assertEquals(3, list.getAdapter().getCount());
        // Each item reads "start - end" followed by two spaces and the title.
        assertEquals("20:00 - 20:30  Journal", list.getAdapter().getItem(0));
        assertEquals("PROGRAMME TV", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theEmptyMessageShowsWhenTheGuideDoesNotAnswer() {
        // With the backend down, the guide's request fails, and the screen must show empty_message
        // rather than a list.
        backend.setDown(true);
        Screens.tapDrawer(activity, "PROGRAMME TV");
        AppHost.waitFor("the guide screen", () -> activity.findViewById(R.id.emptyText) != null);
        TextView message = activity.findViewById(R.id.emptyText);
        AppHost.waitFor("the empty message", () -> activity.getString(R.string.empty_message).contentEquals(message.getText()));
        assertEquals(View.VISIBLE, message.getVisibility());
    }
}
