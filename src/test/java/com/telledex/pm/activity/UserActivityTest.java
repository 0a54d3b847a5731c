/*
 * Checks UserActivity's sign-up page, a WebView showing the server's yk.do page whose bridge
 * object, registered as Android, receives join and close calls. WebPage calls join with the id,
 * the password and a friend value, as a page script would. A successful join is stored on the
 * server, saved as the login and followed by home, while a taken id only shows a toast.
 */
package com.telledex.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.telledex.pm.R;
import com.telledex.pm.TestServers;
import com.telledex.pm.util.PreferenceUtil;
import com.telledex.pm.vo.PreferenceVo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: signing up on the server's page. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    private UserActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    @Test
    public void joinStoresTheUserAndGoesHome() throws Exception {
        assertEquals(System.getProperty("pm.server") + "web/app/yk.do", WebPage.loadedUrl(activity, R.id.web_view_join));
        // The id and password come first; the test later finds them saved as the login.
        WebPage.call(activity, R.id.web_view_join, "join", "user1@pm.test", "pw1", "friend1");
        TestServers.until(activity::isFinishing);
        PreferenceVo pref = PreferenceUtil.getInstans(activity).getPref();
        assertEquals("Y", pref.getIsLogin());
        assertEquals("user1@pm.test", pref.getUserId());
        assertEquals("pw1", pref.getUserPw());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takenIdIsRefused() throws Exception {
        TestServers.addUser("user2@pm.test", "pw", "");
        // user2 was signed up just before, so the server refuses this join and the activity stays
        // open.
        WebPage.call(activity, R.id.web_view_join, "join", "user2@pm.test", "other", "");
        TestServers.until(() -> ShadowToast.showedToast("아이디가 이미 사용중 입니다."));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void outsideLinkAndCloseLeaveThePage() throws Exception {
        // Runs before close because started intents are taken in order: the browser intent must be
        // read before the sign-in intent that close starts.
        WebPage.assertOutsideLinkGoesToBrowser(activity, R.id.web_view_join);
        WebPage.call(activity, R.id.web_view_join, "close");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
