package com.telledex.pm.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Plays a server page's part: calls the object that the activity registered as "Android". */
final class WebPage {

    static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    static void call(Activity activity, int webViewId, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(webViewId)).getJavascriptInterface("Android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
    }
}
