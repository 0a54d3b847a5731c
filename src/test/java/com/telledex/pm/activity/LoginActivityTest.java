/*
 * Drives LoginActivity's sign-in form under Robolectric. signIn fills the id and password fields
 * and clicks the login button; the server check then completes on a later main-looper pass, so
 * tests wait with TestServers.until. The tests cover a good sign-in that saves the login and opens
 * home, and blank fields refused before any call. They also cover an unknown id, a wrong password,
 * the sign-up and find-password buttons, and the quit confirmation on back.
 */
package com.telledex.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 2: signing in, and the sign-in screen's other buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String id, String pw) {
        ((EditText) activity.findViewById(R.id.login_mail)).setText(id);
        ((EditText) activity.findViewById(R.id.login_pass)).setText(pw);
        // The click runs the input checks first; only input that passes them is sent to the
        // server.
        activity.findViewById(R.id.user_login_btn).performClick();
    }

    private String next() {
        // Throws NullPointerException when nothing was started, which fails the test; each call
        // takes the next started intent in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rightPasswordSavesLoginAndGoesHome() throws Exception {
        TestServers.addUser("login1@pm.test", "pw1", "");
        signIn("login1@pm.test", "pw1");
        TestServers.until(activity::isFinishing);
        // Success stores the login flag, the id and the password exactly as typed.
        PreferenceVo pref = PreferenceUtil.getInstans(activity).getPref();
        assertEquals("Y", pref.getIsLogin());
        assertEquals("login1@pm.test", pref.getUserId());
        assertEquals("pw1", pref.getUserPw());
        assertEquals(HomeActivity.class.getName(), next());
    }

    @Test
    public void emptyFieldsAreRefused() {
        // No wait is needed here, since both refusals happen before any server call; a password of
        // a single space counts as empty, so blanks are trimmed before the check.
        signIn("", "pw");
        assertEquals("아이디(이메일)을 입력 하세요", ShadowToast.getTextOfLatestToast());
        signIn("someone@pm.test", " ");
        assertEquals("비밀번호를 입력 하세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownIdAndWrongPassword() throws Exception {
        // The refusal of an unknown id comes back from the server, so the test waits for the
        // toast.
        signIn("nobody@pm.test", "pw");
        TestServers.until(() -> ShadowToast.showedToast("로그인 정보 오류"));

        TestServers.addUser("login2@pm.test", "pw2", "");
        // The flag is set to Y first so that the test can see the wrong password clear it to an
        // empty string.
        PreferenceUtil.getInstans(activity).setIsLogin("Y");
        signIn("login2@pm.test", "wrong");
        TestServers.until(() -> ShadowToast.showedToast("자동로그인정보오류"));
        assertEquals("", PreferenceUtil.getInstans(activity).getPref().getIsLogin());
        // A wrong password keeps the sign-in screen open.
        assertFalse(activity.isFinishing());
        // the server checks the password: asking with the id alone gets no password back
        String answer = TestServers.post("api/app/getUser.json", "{\"clientPara\":{\"user_id\":\"login2@pm.test\"}}");
        // The answer doubles as the failure message, so a leaked password shows up in the test
        // report.
        assertFalse(answer, answer.contains("pw2"));
    }

    @Test
    public void buttonsOpenSignUpAndFindPassword() {
        // Sign-up opens UserActivity and find-password opens PwActivity; each next() call takes
        // the started intents in the order the clicks made them.
        activity.findViewById(R.id.user_save_btn).performClick();
        assertEquals(UserActivity.class.getName(), next());
        activity.findViewById(R.id.pw_search_btn).performClick();
        assertEquals(PwActivity.class.getName(), next());
    }

    @Test
    public void backAsksBeforeQuitting() {
        // Back shows a confirmation instead of leaving; the positive button finishes once the
        // looper has run the click's pending work.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("어플을 종료합니다", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
