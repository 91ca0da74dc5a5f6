package ci.mtn.mobiletv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ci.mtn.mobiletv.MainActivity;
import ci.mtn.mobiletv.Screens;

import host.AppHost;
import host.AppTestRunner;
import host.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MyAccountFragmentTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
    }

    @Test
    public void theSmsCodeSignsTheNumberIn() {
        MainActivity activity = Screens.home();
        Screens.signIn(activity, backend, "05123456");
        assertTrue(backend.isSignedIn("22505123456"));
    }
}
