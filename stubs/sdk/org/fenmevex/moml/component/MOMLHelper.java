/* Stand-in for the MOML UI engine's helper (the engine is not rebuilt here): keeps each function call on its object. */
package org.fenmevex.moml.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class MOMLHelper {
    public static void runFunction(MOMLUIObject uiObject, String function, String... args) {
        List<String> call = new ArrayList<String>();
        call.add(function);
        call.addAll(Arrays.asList(args));
        uiObject.functionCalls.add(call);
    }
}
