/*
 * Test helpers that launch CdrActivity through the app's launcher intent and read back, from
 * Robolectric's captured log, what the native side and the auth SMS log received. The reads depend
 * on the tags and prefixes that ShadowCdrActivity and the auth store write, so changing those
 * messages breaks lastNative and smsCode.
 */
package com.brivalor.cdrviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Launches CdrActivity as the host does, and reads what reached the native side. */
final class Host {
    private Host() {
    }

    static CdrActivity launch() throws ClassNotFoundException {
        // Resolving the launcher intent from the manifest makes launch throw ClassCastException if
        // the launcher activity is not CdrActivity; setup() runs the lifecycle through resume.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivalor.cdrviewer");
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (CdrActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last value that the native side received through that method in this test. */
    static String lastNative(String method) {
        return lastLogged(ShadowCdrActivity.TAG, method + ": ");
    }

    /** The code in the last SMS that the auth stand-in sent to that phone in this test. */
    static String smsCode(String countryCode, String phone) {
        return lastLogged("AGConnectAuth", "SMS to " + countryCode + "-" + phone + ": ");
    }

    /** Answers the account screen that the activity started last. */
    static void answerAccountScreen(Activity activity, int resultCode, String name) {
        ShadowActivity shadow = shadowOf(activity);
        // Throws NullPointerException if no activity was started for a result; the reply carries
        // the account name in a "name" extra, null for a cancelled screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode,
                new Intent().putExtra("name", name));
    }

    private static String lastLogged(String tag, String prefix) {
        String value = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Keeps overwriting so the last matching line wins; gives null when none matches.
            if (item.msg.startsWith(prefix)) value = item.msg.substring(prefix.length());
        }
        return value;
    }
}
