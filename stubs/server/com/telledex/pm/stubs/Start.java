/*
 * The start command (README): starts the server stand-ins on free ports of this machine, points
 * the settings pm.server and adsync.server at them, and starts the app under Robolectric from
 * MainActivity, as a launcher would, then prints the screen that it goes on to.
 */
package com.telledex.pm.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brabelor.stubs.AdSyncServer;
import com.telledex.pm.MainActivity;
import com.telledex.pm.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

public class Start {

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        @Test
        public void start() throws Exception {
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next == null) {
                System.out.println("MainActivity went on to no other screen");
                return;
            }
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("MainActivity went on to " + screen.getClass().getSimpleName());
            int[] views = {R.id.login_mail, R.id.login_pass, R.id.user_login_btn, R.id.user_save_btn, R.id.pw_search_btn};
            for (int id : views) {
                TextView view = (TextView) screen.findViewById(id);
                if (view != null) {
                    CharSequence word = view.getText().length() > 0 ? view.getText() : view.getHint();
                    System.out.println("  " + view.getClass().getSimpleName() + ": " + word);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("pm.server", PmServer.start(0).url());
        System.setProperty("adsync.server", AdSyncServer.start(0).url());
        System.out.println("pm.server=" + System.getProperty("pm.server") + " adsync.server=" + System.getProperty("adsync.server"));
        System.exit(JUnitCore.runClasses(App.class).wasSuccessful() ? 0 : 1);
    }
}
