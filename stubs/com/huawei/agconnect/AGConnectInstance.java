// Stand-in for AppGallery Connect core (see README): an instance bound to one route.
package com.huawei.agconnect;

public class AGConnectInstance {
    private final AGConnectOptions options;

    private AGConnectInstance(AGConnectOptions options) {
        this.options = options;
    }

    public static AGConnectInstance buildInstance(AGConnectOptions options) {
        return new AGConnectInstance(options);
    }

    public AGConnectOptions getOptions() {
        return options;
    }
}
