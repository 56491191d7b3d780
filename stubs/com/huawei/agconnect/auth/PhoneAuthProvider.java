// Stand-in for AppGallery Connect auth (see README).
package com.huawei.agconnect.auth;

/**
 * Both factories only store values; credentialWithPassword leaves the verify code null.
 */
public class PhoneAuthProvider {
    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phoneNumber, String password) {
        return new AGConnectAuthCredential(AGConnectAuth.phone(countryCode, phoneNumber), password, null);
    }

    public static AGConnectAuthCredential credentialWithVerifyCode(String countryCode, String phoneNumber, String password, String verifyCode) {
        return new AGConnectAuthCredential(AGConnectAuth.phone(countryCode, phoneNumber), password, verifyCode);
    }
}
