// Stand-in for AppGallery Connect core (see README).
package com.huawei.agconnect;

public enum AGCRoutePolicy {
    CHINA, SINGAPORE
}
