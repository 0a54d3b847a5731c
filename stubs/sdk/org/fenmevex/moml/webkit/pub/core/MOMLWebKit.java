/* Stand-in for the MOML UI engine's web kit (the engine is not rebuilt here). */
package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.framework.pub.core.MOMLView;

public class MOMLWebKit {
    public static void init(MOMLView view) {
    }
}
