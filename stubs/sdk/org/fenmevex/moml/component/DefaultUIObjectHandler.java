/* Stand-in for the MOML UI engine's event handler (the engine is not rebuilt here): answers nothing by default. */
package org.fenmevex.moml.component;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class DefaultUIObjectHandler {
    public String onEvent(MOMLUIObject uiObject, String e, String... param) {
        return null;
    }
}
