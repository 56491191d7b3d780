/*
 * Launches CdrActivity under Robolectric and checks its start-up and device helpers: that start-up
 * passes pendingFilePath to the native openFile and copies the WeChat app id and secret from
 * resources into the app-wide AGC options, that isHuaweiDevice turns true once the HMS Core
 * package is installed, the version name, and the intent that opens this app's details in system
 * settings.
 */
package com.brivalor.cdrviewer;

import static com.brivalor.cdrviewer.Host.lastNative;
import static com.brivalor.cdrviewer.Host.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.huawei.agconnect.api.AGConnectApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CdrActivityTest {

    @Test
    public void startRegistersWeChatAndHandsPendingFileToNativeSide() throws Exception {
        // pendingFilePath is static and outlives a launch, so it is cleared first and again in
        // finally, keeping other tests from opening a file.
        CdrActivity.pendingFilePath = null;
        CdrActivity activity = launch();
        // A null path still reaches the native side, and is logged as the text "null".
        assertEquals("null", lastNative("openFile"));
        assertEquals(activity.getString(R.string.weixin_app_id),
                AGConnectApi.getInstance().getOptions().getOption("/wechat/appId"));
        assertEquals(activity.getString(R.string.weixin_secret_id),
                AGConnectApi.getInstance().getOptions().getOption("/wechat/appSecret"));

        CdrActivity.pendingFilePath = "/sdcard/Download/plan.cdr";
        try {
            launch();
            assertEquals("/sdcard/Download/plan.cdr", lastNative("openFile"));
        } finally {
            CdrActivity.pendingFilePath = null;
        }
    }

    @Test
    public void isHuaweiDeviceFollowsHmsCore() throws Exception {
        CdrActivity activity = launch();
        assertFalse(activity.isHuaweiDevice());

        // Robolectric's package manager starts without com.huawei.hwid, so the first check is
        // false; installing a bare PackageInfo with that name is enough to turn it true.
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        shadowOf(activity.getPackageManager()).installPackage(hmsCore);
        assertTrue(activity.isHuaweiDevice());
    }

    @Test
    public void versionNameComesFromPackageInfo() throws Exception {
        assertEquals("1.2.7", launch().getVersionName());
    }

    @Test
    public void showAppDetailSettingOpensThisAppsSettings() throws Exception {
        CdrActivity activity = launch();
        activity.ShowAppDetailSetting();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.brivalor.cdrviewer", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
