// Stand-in for AppGallery Connect core (see README).
package com.huawei.agconnect;

public class AGConnectOptions {
    private final AGCRoutePolicy routePolicy;

    AGConnectOptions(AGCRoutePolicy routePolicy) {
        this.routePolicy = routePolicy;
    }

    public AGCRoutePolicy getRoutePolicy() {
        return routePolicy;
    }
}
