/*
 * Checks that a package-added broadcast for the package named in a tapped page's packadd command
 * ends up in IntentReceiver's package list. It first confirms that the manifest resolves the
 * broadcast to IntentReceiver, then delivers it by calling onReceive directly, and finally checks
 * the receiver's list and its mPm field.
 */
package com.brabelor.receiver;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.brabelor.lib.FreePangPangTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentReceiverTest {

    @Test
    public void addedPackageIsFoundAmongThoseThePageListed() throws Exception {
        FreePangPangTest.servers();
        FreePangPangTest.tap(FreePangPangTest.page(101), "app_cmd>action=packadd&package_name=com.example.webtoon");
        Application app = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.webtoon"));
        // the manifest routes it here; Robolectric's own delivery drops the filter's scheme, so hand it over
        assertEquals(IntentReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        IntentReceiver receiver = new IntentReceiver();
        receiver.onReceive(app, added);
        // The list holds the bare package name, without the package: scheme that the intent data
        // carries.
        assertTrue(receiver.packageList.contains("com.example.webtoon"));
        assertNotNull(receiver.mPm);
    }
}
