package com.telledex.pm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telledex.pm.activity.HomeActivity;
import com.telledex.pm.activity.LoginActivity;
import com.telledex.pm.util.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    private static String next(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void noSavedLoginGoesToLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(activity));
    }

    @Test
    public void savedLoginConfirmedGoesHome() throws Exception {
        TestServers.addUser("main1@pm.test", "pw1", "friend1");
        PreferenceUtil pref = PreferenceUtil.getInstans(RuntimeEnvironment.getApplication());
        pref.setIsLogin("Y");
        pref.setUserId("main1@pm.test");
        pref.setUserPw("pw1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServers.until(() -> activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), next(activity));
        assertEquals("friend1", ((TopApplication) RuntimeEnvironment.getApplication()).friendInfo);
    }
}
