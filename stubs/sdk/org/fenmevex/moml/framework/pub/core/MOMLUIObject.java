/*
 * Stand-in for a MOML UI object (the engine is not rebuilt here). It keeps the functions that
 * MOMLHelper.runFunction runs on it, each as its name followed by its arguments.
 */
package org.fenmevex.moml.framework.pub.core;

import java.util.ArrayList;
import java.util.List;

public class MOMLUIObject {
    public final List<List<String>> functionCalls = new ArrayList<List<String>>();
}
