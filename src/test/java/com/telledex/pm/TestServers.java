/*
 * Starts the app server and the AdSync server once per JVM and publishes their base addresses as
 * the pm.server and adsync.server system properties, which the code under test and the other
 * helpers read. addUser and post talk to the app server over real HTTP. until lets a test wait for
 * work that completes off the main thread by idling the Robolectric main looper in a loop.
 */
package com.telledex.pm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabelor.stubs.AdSyncServer;
import com.telledex.pm.stubs.PmServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the server stand-ins once for the whole test run and points the settings at them. */
public final class TestServers {

    /** The AdSync server stand-in (started by start()). */
    public static AdSyncServer adSync;

    /**
     * synchronized so that two callers cannot both find a server missing and start it twice; each
     * check skips what is already running.
     */
    public static synchronized void start() throws IOException {
        // A set pm.server counts as a running server, so a test that changes it must put it back,
        // or the wrong address stays for the rest of the run.
        if (System.getProperty("pm.server") == null) {
            System.setProperty("pm.server", PmServer.start(0).url());
        }
        if (adSync == null) {
            adSync = AdSyncServer.start(0);
            System.setProperty("adsync.server", adSync.url());
        }
    }

    /** Signs a user up on the app server stand-in, as insertUser.do does for the app. */
    public static void addUser(String id, String pass, String friend) throws IOException {
        post("api/app/insertUser.do", "user_id=" + URLEncoder.encode(id, "UTF-8") + "&user_pass="
                + URLEncoder.encode(pass, "UTF-8") + "&friend_info=" + URLEncoder.encode(friend, "UTF-8"));
    }

    /** Posts a body to the app server stand-in and returns its answer. */
    public static String post(String path, String body) throws IOException {
        // pm.server ends with a slash, so path has none in front, for example base plus
        // api/app/insertUser.do.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pm.server") + path).openConnection();
        // Allowing output turns the request into a POST carrying the body as sent; no content type
        // is set.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw IOException, so a failure reaches the test
        // rather than coming back as an empty answer.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (background calls answer meanwhile). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition 15 s. Each round idles the main looper so that posted callbacks run,
        // checks the condition, then sleeps 10 ms so that background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }
}
