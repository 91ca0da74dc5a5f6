package ci.mtn.mobiletv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ci.mtn.mobiletv.fragments.MyAccountFragment;
import ci.mtn.mobiletv.utils.AppUtils;

import com.dalravan.smv_lib.device.SmvDevice;

import host.AppHost;
import host.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests do on the app's screens, as a user would. */
public final class Screens {
    private Screens() {}

    /** MainActivity started by the launcher after the intro was seen, once its home is shown. */
    public static MainActivity home() {
        return homeController().get();
    }

    public static ActivityController<MainActivity> homeController() {
        AppUtils.Companion.setIntroductionIsLaunch(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor("the home screen", () -> controller.get().getSupportFragmentManager().findFragmentByTag("home") != null);
        return controller;
    }

    /**
     * Signs the number in from My account as a user does: the SMS permissions granted, the number
     * typed, the code's SMS delivered; gives back My account once it shows the signed-in form.
     */
    public static MyAccountFragment signIn(MainActivity activity, Backend backend, String number) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
        tapDrawer(activity, "MON COMPTE");
        AppHost.waitFor("my account", () -> shown(activity) instanceof MyAccountFragment);
        ((EditText) activity.findViewById(R.id.numberPhoneField)).setText(number);
        activity.findViewById(R.id.signUpBtn).performClick();
        AppHost.waitFor("the code's SMS", () -> backend.peekSms("225" + number) != null);
        AppHost.deliverSms(activity, backend.takeSms("225" + number));
        AppHost.waitFor("signed in", () -> SmvDevice.Companion.isLoggedIn(activity)
                && activity.getString(R.string.logout).contentEquals(((Button) activity.findViewById(R.id.signUpBtn)).getText()));
        return (MyAccountFragment) shown(activity);
    }

    /** The screen shown in MainActivity's content. */
    public static Fragment shown(MainActivity activity) {
        AppHost.waitFor("the screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The view with that id and text under root, or null. */
    public static View find(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the drawer entry of that title. */
    public static void tapDrawer(MainActivity activity, String title) {
        tap((RecyclerView) ((ViewGroup) activity.findViewById(R.id.drawerContainer)).getChildAt(0), title,
                R.id.menuTitle, R.id.menu_section_title);
    }

    /** Taps the cell of that title in the grid of the screen shown. */
    public static void tapCell(MainActivity activity, String title) {
        AppHost.waitFor("the cell " + title, () -> shown(activity).getView() != null
                && find(shown(activity).getView(), R.id.recycler_grid_item_title_textview, title) != null);
        tap((RecyclerView) shown(activity).getView().findViewById(R.id.recyclerView), title,
                R.id.recycler_grid_item_title_textview);
    }

    /** Taps the item view holding a text view of one of those ids with that text, scrolling to it. */
    private static void tap(RecyclerView list, String text, int... ids) {
        list.scrollToPosition(0);
        View entry = null;
        for (int tries = 0; tries < 10; tries++) {
            AppHost.idle();
            for (int id : ids) {
                entry = entry == null ? find(list, id, text) : entry;
            }
            if (entry != null) {
                break;
            }
            list.scrollBy(0, list.getHeight() / 2);
        }
        while (entry.getParent() != list) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
    }
}
