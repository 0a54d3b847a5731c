/*
 * Stand-in for the MOML UI engine's frame layout (the engine is not rebuilt here): only the chain
 * getMomlContext().getActivityEventManager().isResumed() that the chart view calls; the activity
 * always counts as resumed.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class MOMLUIFrameLayout extends FrameLayout {
    private final MomlContext momlContext = new MomlContext();

    public MOMLUIFrameLayout(Context context) {
        super(context);
    }

    public MomlContext getMomlContext() {
        return momlContext;
    }

    public static class MomlContext {
        private final ActivityEventManager eventManager = new ActivityEventManager();

        public ActivityEventManager getActivityEventManager() {
            return eventManager;
        }
    }

    public static class ActivityEventManager {
        public boolean isResumed() {
            return true;
        }
    }
}
