// Stand-in for HMF tasks (see README).
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    /** Runs each listener on the main looper. */
    public static Executor uiThread() {
        return command -> new Handler(Looper.getMainLooper()).post(command);
    }
}
