// Stand-in for AppGallery Connect core (see README).
package com.huawei.agconnect;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * build ignores the context and every setOption value, keeping only the route policy, which is
 * CHINA unless set.
 */
public class AGConnectOptionsBuilder {
    private final Map<String, String> options = new ConcurrentHashMap<>();
    private AGCRoutePolicy routePolicy = AGCRoutePolicy.CHINA;

    public AGConnectOptionsBuilder setRoutePolicy(AGCRoutePolicy policy) {
        routePolicy = policy;
        return this;
    }

    public AGConnectOptionsBuilder setOption(String path, String value) {
        options.put(path, value);
        return this;
    }

    public String getOption(String path) {
        return options.get(path);
    }

    public AGConnectOptions build(Context context) {
        return new AGConnectOptions(routePolicy);
    }
}
