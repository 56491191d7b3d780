// Stand-in for the app's native side (its Qt C++ code, not in this repository): a Robolectric
// shadow that logs what CdrActivity hands to its native methods under the tag "CdrNative".
package com.brivalor.cdrviewer;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.brivalor.cdrviewer.CdrActivity")
public class ShadowCdrActivity extends ShadowActivity {
    public static final String TAG = "CdrNative";

    @Implementation
    protected static void openFile(String sfile) {
        Log.i(TAG, "openFile: " + sfile);
    }

    @Implementation
    protected static void updateUserJson(String value) {
        Log.i(TAG, "updateUserJson: " + value);
    }
}
