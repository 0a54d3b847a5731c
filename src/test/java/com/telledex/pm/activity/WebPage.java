/*
 * Helpers that act as a page loaded in an activity's WebView. They read the last URL the activity
 * loaded, call methods on its registered bridge object by reflection, and hand links to the
 * WebViewClient as a real WebView would. assertOutsideLinkGoesToBrowser combines follow and
 * loadedUrl to check that an outside link starts a view intent and leaves the page unchanged.
 */
package com.telledex.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Plays a server page's part: calls the object that the activity registered as "Android". */
final class WebPage {

    static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** Calls a bridge method on a thread of its own, as a WebView does. */
    static void call(Activity activity, int webViewId, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
        // The signature is one String per argument; for example, join with three arguments looks
        // up join(String, String, String).
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Lets the call reach the method even when the bridge's class is not public.
        m.setAccessible(true);
        Throwable[] failure = new Throwable[1];
        // Starting the thread and joining it keeps the call in step with the test while the bridge
        // runs off the main thread; anything it posts to the main looper still needs
        // TestServers.until to run.
        Thread bridgeThread = new Thread(() -> {
            try {
                m.invoke(bridge, (Object[]) args);
            } catch (Throwable e) {
                // An InvocationTargetException wraps what the bridge threw; it is kept and
                // rethrown on the test thread, because a throw inside this thread would not fail
                // the test.
                failure[0] = e;
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    /** Follows a link as the WebView asks its client to. */
    static void follow(Activity activity, int webViewId, String url) {
        WebView view = activity.findViewById(webViewId);
        // The return value is ignored; the tests look only at whether the client loaded the URL or
        // started an activity.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** An outside link leaves the page as it is and goes to the browser. */
    static void assertOutsideLinkGoesToBrowser(Activity activity, int webViewId) {
        String page = loadedUrl(activity, webViewId);
        follow(activity, webViewId, "http://example.com/");
        assertEquals(page, loadedUrl(activity, webViewId));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/", outside.getDataString());
    }
}
