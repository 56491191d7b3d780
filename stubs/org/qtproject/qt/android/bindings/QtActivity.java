// Stand-in for Qt for Android's activity, which the Qt app's build brings in.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

/**
 * Empty, unlike Qt's, which loads and starts the Qt app.
 */
public class QtActivity extends Activity {
}
