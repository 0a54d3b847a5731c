/* Stand-in for the MOML UI engine's activity base (the engine is not rebuilt here). */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;

public class MOMLActivity extends Activity {
}
