/*
 * Drives MainActivity, the launch screen, through its start-up choices under Robolectric. No saved
 * login goes to sign-in, and a saved login the app server confirms goes home. A rejected or
 * unknown login goes back to sign-in, while an unreachable server or a missing network finishes
 * without moving on. Tests that start from a saved login write it with PreferenceUtil first, then
 * pump the main looper through TestServers.until until the activity finishes. The app server
 * address comes from the pm.server system property, which TestServers.start sets.
 */
package com.telledex.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telledex.pm.activity.HomeActivity;
import com.telledex.pm.activity.LoginActivity;
import com.telledex.pm.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the start (MainActivity) against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before any test so that pm.server points at a running server; start skips whatever is
     * already running, so every test class can call it.
     */
    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** Saves a login as a previous sign-in did, then starts the app and waits for it to move on. */
    private static MainActivity startWithLogin(String id, String pw) throws Exception {
        PreferenceUtil pref = PreferenceUtil.getInstans(RuntimeEnvironment.getApplication());
        pref.setIsLogin("Y");
        pref.setUserId(id);
        pref.setUserPw(pw);
        // setup runs create, start and resume; the server's answer comes later, so the caller
        // waits for the finish below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServers.until(activity::isFinishing);
        return activity;
    }

    /**
     * Returns the class name of the activity MainActivity started next, or null when it started
     * none; each call takes one entry from the shadow's queue of started intents.
     */
    private static String next(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void noSavedLoginGoesToLogin() {
        // With no login saved there is nothing to confirm, so the next screen is read right after
        // setup without waiting.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(activity));
    }

    @Test
    public void savedLoginConfirmedGoesHome() throws Exception {
        TestServers.addUser("main1@pm.test", "pw1", "friend1");
        MainActivity activity = startWithLogin("main1@pm.test", "pw1");
        assertEquals(HomeActivity.class.getName(), next(activity));
        // The friend value given at sign-up is copied onto the application object once the login
        // is confirmed.
        assertEquals("friend1", ((TopApplication) RuntimeEnvironment.getApplication()).friendInfo);
    }

    @Test
    public void savedLoginFailures() throws Exception {
        TestServers.addUser("main2@pm.test", "new-pw", "");
        // The server holds new-pw, so the saved old-pw is refused; the toast is shown before the
        // hand-over to sign-in.
        MainActivity changed = startWithLogin("main2@pm.test", "old-pw");
        assertTrue(ShadowToast.showedToast("자동로그인정보오류"));
        assertEquals(LoginActivity.class.getName(), next(changed));

        // An id never signed up is also sent back to sign-in; each test uses its own id because
        // the server is shared by the whole run.
        MainActivity unknown = startWithLogin("nobody@pm.test", "pw");
        assertEquals(LoginActivity.class.getName(), next(unknown));
    }

    @Test
    public void serverUnreachableFinishes() throws Exception {
        // Keeps the real address so the finally block can restore it; without that,
        // TestServers.start would skip setting it again, and later tests would keep the dead port.
        String server = System.getProperty("pm.server");
        System.setProperty("pm.server", "http://127.0.0.1:1/");
        try {
            MainActivity activity = startWithLogin("main3@pm.test", "pw");
            assertTrue(ShadowToast.showedToast("서버연결에러"));
            // After a connection error the activity finishes without starting another screen.
            assertNull(next(activity));
        } finally {
            System.setProperty("pm.server", server);
        }
    }

    @Test
    public void noNetworkShowsDialog() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog appears without any server call, and its positive
        // button finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("네트워크연결오류", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServers.until(activity::isFinishing);
    }
}
