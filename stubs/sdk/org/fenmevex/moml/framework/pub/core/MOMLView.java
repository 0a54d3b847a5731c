/*
 * Stand-in for the MOML UI engine's view (the engine is not rebuilt here): it renders no scene.
 * It keeps the handlers that addUIObjectHandler registers, so that a caller playing the scene can
 * fire an event at an object (fireEvent) and get the handler's answer.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import org.fenmevex.moml.component.DefaultUIObjectHandler;

public class MOMLView extends FrameLayout {
    private final MOMLUIObject root = new MOMLUIObject();
    private final Map<String, DefaultUIObjectHandler> handlers = new HashMap<String, DefaultUIObjectHandler>();

    public MOMLView(Context context) {
        super(context);
    }

    public void addUIObjectHandler(String objectId, DefaultUIObjectHandler handler) {
        handlers.put(objectId, handler);
    }

    /** Renders no scene. */
    public void loadApplication(String path) {
    }

    public MOMLUIObject getRoot() {
        return root;
    }

    public String fireEvent(String objectId, String event, String... param) {
        DefaultUIObjectHandler handler = handlers.get(objectId);
        return handler == null ? null : handler.onEvent(root, event, param);
    }
}
