/*
 * Robolectric tests of the FreePangPang detail page. page builds the page with the extras a wall
 * would send. tap hands a URL straight to the page's WebViewClient, which shows which links run as
 * app commands and what each command does.
 */
package com.brabelor.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabelor.R;
import com.telledex.pm.TestServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class FreePangPangTest {

    @BeforeClass
    public static void servers() throws Exception {
        TestServers.start();
    }

    /** The detail page of an ad, opened as AdSyncList opens it. */
    public static FreePangPang page(int adNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreePangPang.class)
                .putExtra("com.brabelor.det_url", AdSyncListTest.url("ad/" + adNo))
                .putExtra("com.brabelor.uid_num", "page@pm.test").putExtra("com.brabelor.cust_id", "page@pm.test")
                .putExtra("com.brabelor.pub_idx", "1").putExtra("com.brabelor.title", "Free points")
                .putExtra("com.brabelor.ad_no", adNo).putExtra("com.brabelor.test", true);
        // setup runs onCreate, so by the time this returns the page has loaded its URL and
        // recorded its ad number.
        return Robolectric.buildActivity(FreePangPang.class, intent).setup().get();
    }

    /** What the page does with a link: true when it is an app command, handled. */
    public static boolean tap(FreePangPang page, String url) {
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView does not navigate, so the client is called directly, as a tapped
        // link would call it.
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void pageRunsTheAppCommandsOfItsLinks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FreePangPang page = page(101);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(AdSyncListTest.url("ad/101"), shadowOf(web).getLastLoadedUrl());
        // Opening ad 101 appended "101," to the seen list.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("key_ad_no", "").contains("101,"));
        // An ordinary link is left for the WebView to load.
        assertFalse(tap(page, AdSyncListTest.url("ad/102")));

        // The command's text is percent-decoded before it is shown.
        assertTrue(tap(page, "app_cmd>action=toast&text=hello%20there"));
        assertEquals("hello there", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(page, "app_cmd>action=clipboard&text=CODE%201234"));
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE 1234", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(tap(page, "app_cmd>action=set_ad&ad_no=101"));
        assertTrue(tap(page, "app_cmd>action=device_id"));
        // The device_id command answers by loading a setDeviceID call carrying the AES_Util value
        // of the device id. That value is URL-encoded, so the Base64 characters + / = pass through
        // intact.
        String id = URLEncoder.encode(AES_Util.encrypt(Utils.getDeviceId(app)), "UTF-8");
        assertEquals("javascript:setDeviceID('" + id + "');", shadowOf(web).getLastLoadedUrl());

        // a user-installed app without a launcher: found, and not started
        PackageInfo user = new PackageInfo();
        user.packageName = "com.example.webtoon";
        user.applicationInfo = new ApplicationInfo();
        user.applicationInfo.packageName = user.packageName;
        shadowOf(app.getPackageManager()).installPackage(user);
        assertTrue(tap(page, "app_cmd>action=installed&package_name=com.example.webtoon"));
        // The installed command finds the package and answers the page through
        // confirm_coupon(true).
        assertEquals("javascript:confirm_coupon(true);", shadowOf(web).getLastLoadedUrl());
        assertTrue(tap(page, "app_cmd>action=intent&package_name=com.example.webtoon"));
        // The intent command starts nothing, because the app has no launcher activity.
        assertNull(shadowOf(page).getNextStartedActivity());

        assertFalse(page.isFinishing());
        assertTrue(tap(page, "app_cmd>action=close"));
        // The close command finishes the page.
        assertTrue(page.isFinishing());
    }
}
