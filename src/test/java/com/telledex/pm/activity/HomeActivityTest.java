/*
 * Exercises HomeActivity through the MOML scene it hosts. Each test signs up a fresh user, saves
 * its login, opens home and waits until the scene has received its first setPoint call. Events are
 * fired on the scene's root by name, and the calls the activity makes into the scene are read back
 * from the root's functionCalls. Each call is recorded as one list, with the function name first
 * and its arguments after. The tests then check the preferences, started activities, toasts and
 * dialogs that the events lead to.
 */
package com.telledex.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telledex.pm.R;
import com.telledex.pm.TestServers;
import com.telledex.pm.TopApplication;
import com.telledex.pm.util.PreferenceUtil;
import com.telledex.pm.vo.PreferenceVo;

import java.util.Arrays;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 5 (home and its MOML events) and the Tnk and NAS ad walls that its events open. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Counts sign-ups across this class so that every setUp uses a distinct id on the server,
     * which is shared for the whole run.
     */
    private static int users;
    private String id;
    private HomeActivity activity;
    private MOMLView moml;

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** Signs a new user in as LoginActivity does, opens home and waits for its point. */
    @Before
    public void setUp() throws Exception {
        id = "home" + (++users) + "@pm.test";
        TestServers.addUser(id, "pw", "friend");
        PreferenceUtil pref = PreferenceUtil.getInstans(org.robolectric.RuntimeEnvironment.getApplication());
        pref.setIsLogin("Y");
        pref.setUserId(id);
        pref.setUserPw("pw");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // HomeActivity places its MOMLView as the first child of momlViewCard.
        moml = (MOMLView) ((RelativeLayout) activity.findViewById(R.id.momlViewCard)).getChildAt(0);
        // Opening home asks the server for the point; one recorded call means the answer has
        // reached the scene, so every test starts with exactly one entry.
        TestServers.until(() -> calls().size() == 1);
    }

    private List<List<String>> calls() {
        return moml.getRoot().functionCalls;
    }

    private String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void resumeShowsPointAndEventsReadAndStoreLogin() {
        // A new user has 0 points, passed to the scene as the string "0".
        assertEquals(Arrays.asList("function.root.setPoint", "0"), calls().get(0));
        assertEquals(id, moml.fireEvent("root", "getMyId"));
        assertEquals(id, moml.fireEvent("root", "getUserId"));
        assertEquals("pw", moml.fireEvent("root", "getUserPw"));
        assertEquals("Y", moml.fireEvent("root", "getIsLogin"));
        moml.fireEvent("root", "setUserId", "other@pm.test");
        moml.fireEvent("root", "setUserPw", "pw2");
        moml.fireEvent("root", "setIsLogin", "N");
        PreferenceVo pref = PreferenceUtil.getInstans(activity).getPref();
        assertEquals("other@pm.test", pref.getUserId());
        assertEquals("pw2", pref.getUserPw());
        assertEquals("N", pref.getIsLogin());
        // openCtAd gives no value back to the scene.
        assertEquals(null, moml.fireEvent("root", "openCtAd"));
    }

    @Test
    public void userInfoReachesTheSceneWhileThePointIsAsked() throws Exception {
        // Both requests are in flight together; three calls in all means the first setPoint, the
        // user info and the second setPoint have arrived.
        moml.fireEvent("root", "getUserInfo");
        activity.getPoint();
        TestServers.until(() -> calls().size() == 3);
        // each answer goes to its own request's code, and the user info is handed on
        assertEquals("function.root.setUserInfo", calls().get(1).get(0));
        // The user info reaches the scene as JSON text that holds the friend given at sign-up.
        assertTrue(calls().get(1).get(1).contains("\"friend_info\":\"friend\""));
        assertEquals(Arrays.asList("function.root.setPoint", "0"), calls().get(2));
    }

    @Test
    public void logoutClearsLoginAndGoesToLogin() {
        // Logout needs no server call, so the cleared id, the sign-in intent and the finish are
        // all checked straight away.
        moml.fireEvent("root", "userLogout");
        assertEquals("", PreferenceUtil.getInstans(activity).getPref().getUserId());
        assertEquals(LoginActivity.class.getName(), next());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheUserAndFinishes() throws Exception {
        // Deletion goes through the server, so the test waits for the finish before it checks the
        // toast and the cleared login flag.
        moml.fireEvent("root", "userDelete");
        TestServers.until(activity::isFinishing);
        assertEquals("회원탈퇴완료!!", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferenceUtil.getInstans(activity).getPref().getIsLogin());
    }

    @Test
    public void shareAndMyPagesStartTheirActivities() {
        ((TopApplication) activity.getApplication()).friendInfo = "friend";
        moml.fireEvent("root", "userShare");
        // Share wraps a text intent in a chooser; the text must name the friend and a link that
        // carries the app's package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("추천인 : friend") && text.contains("id=com.telledex.pm"));
        moml.fireEvent("root", "myPage2");
        assertEquals(myPage2Activity.class.getName(), next());
        moml.fireEvent("root", "myPage3");
        assertEquals(myPage3Activity.class.getName(), next());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        // The first press only shows the toast; a second press straight after finishes.
        activity.onBackPressed();
        assertEquals("종료하려면 한번 더 눌러주세요", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tnkWallOpensAndAsksThePointAgainOnClose() throws Exception {
        // The adTnk wall is a dialog with a custom title view; dismissing it asks the server for
        // the point again, which adds a second setPoint call.
        moml.fireEvent("root", "adTnk");
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("무료포인트적립", ((TextView) shadowOf(wall).getCustomTitleView()).getText().toString());
        wall.dismiss();
        TestServers.until(() -> calls().size() == 2);
        assertEquals(Arrays.asList("function.root.setPoint", "0"), calls().get(1));
    }

    @Test
    public void nasWallOpensForTheUser() {
        moml.fireEvent("root", "adNas");
        // Pending main-thread work runs before the dialog is read, and the wall's message is the
        // user id.
        ShadowLooper.idleMainLooper();
        assertEquals(id, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
