// Stand-in for AppGallery Connect auth (see README).
package com.huawei.agconnect.auth;

/**
 * Holds only phone, password and verify code; the provider constants go unused here.
 */
public class AGConnectAuthCredential {
    public static final int HMS_Provider = 1;
    public static final int WeChat_Provider = 4;
    public static final int Phone_Provider = 11;

    final String phone;
    final String password;
    final String verifyCode;

    AGConnectAuthCredential(String phone, String password, String verifyCode) {
        this.phone = phone;
        this.password = password;
        this.verifyCode = verifyCode;
    }
}
