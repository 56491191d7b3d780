// Stand-in for AppGallery Connect auth (see README).
package com.huawei.agconnect.auth;

public class VerifyCodeResult {
}
