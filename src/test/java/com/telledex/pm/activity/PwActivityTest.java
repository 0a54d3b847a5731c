/*
 * Checks PwActivity, which loads the server's pw.do page into a WebView and reacts to calls that
 * the page makes on the bridge object registered as Android. WebPage plays the page: it calls the
 * bridge's pw and close methods from a thread of their own and follows links through the page's
 * WebViewClient. TestServers.until waits for the server's answer to appear as a dialog or a toast.
 */
package com.telledex.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.telledex.pm.R;
import com.telledex.pm.TestServers;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: asking for a lost password on the server's page. */
@RunWith(RobolectricTestRunner.class)
public class PwActivityTest {

    private PwActivity activity;

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PwActivity.class).setup().get();
    }

    @Test
    public void knownIdGetsTheMailThenLogin() throws Exception {
        // The page address is the pm.server base plus web/app/pw.do, so it moves with that
        // property.
        assertEquals(System.getProperty("pm.server") + "web/app/pw.do", WebPage.loadedUrl(activity, R.id.web_view_pw));
        TestServers.addUser("pw1@pm.test", "pw", "");
        WebPage.call(activity, R.id.web_view_pw, "pw", "pw1@pm.test");
        TestServers.until(() -> "메일로비밀번호가전송되었습니다".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button of the mail confirmation leads to sign-in, and the activity
        // finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServers.until(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownIdIsRefused() throws Exception {
        WebPage.call(activity, R.id.web_view_pw, "pw", "nobody@pm.test");
        TestServers.until(() -> ShadowToast.showedToast("회원아이디가아닙니다!!"));
    }

    @Test
    public void onlyServerLinksOpenInThePage() {
        // A link under the server base stays in the WebView and becomes its last loaded URL.
        String next = System.getProperty("pm.server") + "web/app/pw.do?sent=1";
        WebPage.follow(activity, R.id.web_view_pw, next);
        assertEquals(next, WebPage.loadedUrl(activity, R.id.web_view_pw));
        WebPage.assertOutsideLinkGoesToBrowser(activity, R.id.web_view_pw);
    }

    @Test
    public void closeGoesToLogin() throws Exception {
        // close makes no server call, so the sign-in intent is checked right away.
        WebPage.call(activity, R.id.web_view_pw, "close");
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
