/*
 * Stand-in for the Vungle video ad SDK (an ad service, not rebuilt here): only the members that
 * the code calls. playAd reports one completed view of a ten-second video to the listeners.
 */
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final int VIDEO_MILLIS = 10000;
    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Calls every listener before returning, unlike Vungle's SDK, which plays the video and
     * reports events later.
     */
    public void playAd(AdConfig config) {
        for (EventListener l : new ArrayList<EventListener>(listeners)) {
            l.onAdStart();
            l.onVideoView(true, VIDEO_MILLIS, VIDEO_MILLIS);
            l.onAdEnd(false);
        }
    }
}
