// Stand-in for AppGallery Connect core (see README): the app-wide options, and the results of
// screens that tasks started, handed to the task that waits for each.
package com.huawei.agconnect.api;

import android.content.Intent;

import com.huawei.agconnect.AGConnectOptionsBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class AGConnectApi {
    private static final AGConnectApi INSTANCE = new AGConnectApi();
    private final AGConnectOptionsBuilder options = new AGConnectOptionsBuilder();
    private final Map<Integer, BiConsumer<Integer, Intent>> waiting = new ConcurrentHashMap<>();

    public static AGConnectApi getInstance() {
        return INSTANCE;
    }

    public AGConnectOptionsBuilder getOptions() {
        return options;
    }

    /**
     * Returns this same object in this stub, where AGC returns a separate activity lifecycle
     * helper.
     */
    public AGConnectApi activityLifecycle() {
        return this;
    }

    public void expectResult(int requestCode, BiConsumer<Integer, Intent> onResult) {
        waiting.put(requestCode, onResult);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BiConsumer<Integer, Intent> onResult = waiting.remove(requestCode);
        if (onResult != null) onResult.accept(resultCode, data);
    }
}
