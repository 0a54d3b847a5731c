/*
 * Robolectric tests of the AdSyncList offerwall against the local servers started by TestServers.
 * A logged-in HomeActivity fires its adSync event, and the intent it starts opens the wall. The
 * tests then check rows, taps, reloads and failures, waiting with TestServers.until because
 * answers arrive asynchronously on the main looper.
 */
package com.brabelor.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabelor.R;
import com.telledex.pm.TestServers;
import com.telledex.pm.activity.HomeActivity;
import com.telledex.pm.util.PreferenceUtil;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdSyncListTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Starts the servers once for the class, before any activity is built.
        TestServers.start();
    }

    /** HomeActivity of a logged-in user, after its getPoint answer. */
    static HomeActivity home(String user) throws Exception {
        // The user is added on the server and stored as logged in, so HomeActivity starts logged
        // in and asks for points. The wait ends once the MOML root has been called with setPoint,
        // which means the answer has arrived.
        TestServers.addUser(user, "pw", "f");
        PreferenceUtil pref = PreferenceUtil.getInstans(RuntimeEnvironment.getApplication());
        pref.setIsLogin("Y");
        pref.setUserId(user);
        pref.setUserPw("pw");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The MOML view is the first child of momlViewCard, and adSync finds it the same way.
        MOMLView moml = (MOMLView) ((ViewGroup) home.findViewById(R.id.momlViewCard)).getChildAt(0);
        TestServers.until(() -> moml.getRoot().functionCalls.stream()
                .anyMatch(c -> c.get(0).equals("function.root.setPoint")));
        return home;
    }

    /** What the home's adSync event starts. */
    static Intent adSync(HomeActivity home) {
        MOMLView moml = (MOMLView) ((ViewGroup) home.findViewById(R.id.momlViewCard)).getChildAt(0);
        moml.fireEvent("root", "adSync");
        // Returns null if the event started nothing, and reading the intent removes it from the
        // queue.
        return shadowOf(home).getNextStartedActivity();
    }

    /** The wall of a new user, once its list has come. */
    static ActivityController<AdSyncList> wall(String user) throws Exception {
        ActivityController<AdSyncList> c = Robolectric.buildActivity(AdSyncList.class, adSync(home(user))).setup();
        // The wall is ready once its RecyclerView has an adapter; the failure test shows that no
        // adapter is set when the list call fails.
        TestServers.until(() -> list(c.get()).getAdapter() != null);
        return c;
    }

    static RecyclerView list(AdSyncList wall) {
        RecyclerView rv = wall.findViewById(R.id.ad_list);
        // Robolectric runs no real layout, so the list is measured and laid out at 1000 by 9000
        // pixels. That is tall enough to bind all nine rows; otherwise
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 9000);
        return rv;
    }

    static View row(AdSyncList wall, int position) {
        // A position that is not laid out gives a NullPointerException here.
        return list(wall).findViewHolderForAdapterPosition(position).itemView;
    }

    static String url(String page) {
        // Ad pages live under page/ on the AdSync server, so url("ad/101") gives the server
        // address followed by page/ad/101.
        return System.getProperty("adsync.server") + "page/" + page;
    }

    @Test
    public void wallShowsPointAdsBannersAndCompleted() throws Exception {
        // Marking ad 101 as seen before the wall opens makes its row drop the NEW badge, while ad
        // 103 keeps its badge.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("key_ad_no", "101,").commit();
        AdSyncList wall = wall("wall1@pm.test").get();
        // By the time the list shows, the server has recorded "000" as this user's installed
        // value.
        assertEquals("000", TestServers.adSync.installed("wall1@pm.test"));
        RecyclerView rv = list(wall);
        int[] types = new int[rv.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) types[i] = rv.getAdapter().getItemViewType(i);
        // header, ad, banner(seq 2), ad, banner(seq 4), ad, completed header, completed, footer
        assertArrayEquals(new int[] {0, 1, 2, 1, 2, 1, 3, 4, 5}, types);
        // The header shows the total with grouping, so 12500 appears as "12,500".
        assertEquals(wall.getString(R.string.title_total_point, "12,500"),
                ((TextView) row(wall, 0).findViewById(R.id.total_point)).getText().toString());
        assertEquals(View.GONE, row(wall, 1).findViewById(R.id.ic_new).getVisibility());
        assertEquals(View.VISIBLE, row(wall, 5).findViewById(R.id.ic_new).getVisibility());
        // ad 103 comes without a colour
        assertEquals(Color.BLACK, ((TextView) row(wall, 5).findViewById(R.id.ad_point)).getCurrentTextColor());
        // Ad 102 shows the not-applied mark and no NEW badge, although it was never seen.
        assertEquals(View.VISIBLE, row(wall, 3).findViewById(R.id.ic_not_applied).getVisibility());
        assertEquals(View.GONE, row(wall, 3).findViewById(R.id.ic_new).getVisibility());
        assertEquals(wall.getString(R.string.completed), ((TextView) row(wall, 6)).getText().toString());
        assertEquals("Survey: five questions",
                ((TextView) row(wall, 7).findViewById(R.id.ad_title)).getText().toString());
        assertNotNull(row(wall, 8).findViewById(R.id.guide_enquiry));
    }

    @Test
    public void tappingAdsOpensTheirDetail() throws Exception {
        AdSyncList wall = wall("wall2@pm.test").get();
        // A plain ad opens FreePangPang at once, with its detail URL and number.
        row(wall, 1).performClick();
        Intent detail = shadowOf(wall).getNextStartedActivity();
        assertEquals(FreePangPang.class.getName(), detail.getComponent().getClassName());
        assertEquals(url("ad/101"), detail.getStringExtra("com.brabelor.det_url"));
        assertEquals(101, detail.getIntExtra("com.brabelor.ad_no", 0));

        // Ad 103 has an age limit, so the tap only asks first; the detail opens asynchronously
        // after OK, hence the wait.
        row(wall, 5).performClick();
        assertNull(shadowOf(wall).getNextStartedActivity());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Adults only (19+). Continue?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServers.until(() -> shadowOf(wall).peekNextStartedActivity() != null);
        assertEquals(url("ad/103"), shadowOf(wall).getNextStartedActivity().getStringExtra("com.brabelor.det_url"));

        row(wall, 3).performClick(); // clickCode 10, type "I": setCpi first
        assertNull(shadowOf(wall).getNextStartedActivity());
        TestServers.until(() -> shadowOf(wall).peekNextStartedActivity() != null);
        // The detail opens only after the setCpi answer arrives.
        assertEquals(url("ad/102"), shadowOf(wall).getNextStartedActivity().getStringExtra("com.brabelor.det_url"));
    }

    @Test
    public void bannersPlayTheVideoOrOpenTheirUrl() throws Exception {
        ActivityController<AdSyncList> c = wall("wall3@pm.test");
        AdSyncList wall = c.get();
        // Row 2 is a banner that plays a video.
        row(wall, 2).performClick();
        String header = wall.getString(R.string.title_total_point, "12,550");
        // each return to the wall reloads it; the one after the video also reports it
        TestServers.until(() -> {
            // The loop pauses and resumes until both the completion toast and a header 50 points
            // higher, 12,550, have been seen.
            c.pause().resume();
            return ShadowToast.showedToast(wall.getString(R.string.vungle_completed))
                    && header.equals(((TextView) row(wall, 0).findViewById(R.id.total_point)).getText().toString());
        });
        // Row 4 is a banner with a URL, which is opened as ACTION_VIEW outside the app.
        row(wall, 4).performClick();
        Intent view = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url("event"), view.getDataString());
    }

    @Test
    public void closeAndBackLeaveTheWall() throws Exception {
        AdSyncList closed = wall("wall4@pm.test").get();
        // The close button finishes the wall, and back does the same; the waits cover any delay.
        closed.findViewById(R.id.close).performClick();
        TestServers.until(closed::isFinishing);
        AdSyncList back = wall("wall5@pm.test").get();
        back.onBackPressed();
        TestServers.until(back::isFinishing);
    }

    @Test
    public void failedCallsLeaveNoListOrCloseTheWall() throws Exception {
        HomeActivity home = home("wall6@pm.test");
        // An unknown partner number makes the server answer 401, and the wall shows the code and
        // message as a toast and sets no adapter.
        Intent strange = adSync(home).putExtra("com.brabelor.partner_no", "9999");
        ActivityController<AdSyncList> c = Robolectric.buildActivity(AdSyncList.class, strange).setup();
        TestServers.until(() -> ShadowToast.showedToast("[401] unknown partner"));
        assertNull(list(c.get()).getAdapter());
        String server = System.getProperty("adsync.server");
        // Nothing listens on this local port. Changing the property makes HttpManager.getInstance
        // build a new client on its next call, so the reload triggered by resume uses the new
        // address.
        System.setProperty("adsync.server", "http://127.0.0.1:1/");
        try {
            c.pause().resume();
            TestServers.until(() -> ShadowToast.showedToast(c.get().getString(R.string.err_network)));
            // A wall opened while the server is unreachable finishes itself, whereas the wall that
            // was already open only shows the error.
            AdSyncList cut = Robolectric.buildActivity(AdSyncList.class, adSync(home)).setup().get();
            TestServers.until(cut::isFinishing);
            // an HTTP error answers with no body: taken as a failed call
            ShadowToast.reset();
            System.setProperty("adsync.server", server + "missing/");
            c.pause().resume();
            TestServers.until(() -> ShadowToast.showedToast(c.get().getString(R.string.err_network)));
            AdSyncList refused = Robolectric.buildActivity(AdSyncList.class, adSync(home)).setup().get();
            TestServers.until(refused::isFinishing);
        } finally {
            // The property is global to the JVM, so it is restored even when an assertion fails,
            // for the sake of later tests.
            System.setProperty("adsync.server", server);
        }
    }

    @Test
    public void hostWithoutMetaDataStillOpensTheWall() throws Exception {
        HomeActivity home = home("wall7@pm.test");
        // Removing the app's metadata leaves partner_no and pub_idx unknown. The server rejects
        // the partner, and unlike a network failure this leaves the wall open.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).applicationInfo.metaData = null;
        ActivityController<AdSyncList> c = Robolectric.buildActivity(AdSyncList.class, adSync(home)).setup();
        TestServers.until(() -> ShadowToast.showedToast("[401] unknown partner"));
        assertFalse(c.get().isFinishing());
    }
}
