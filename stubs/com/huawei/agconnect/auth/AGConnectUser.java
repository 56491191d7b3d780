// Stand-in for AppGallery Connect auth (see README): a user of one route's store.
package com.huawei.agconnect.auth;

import android.app.Activity;

import com.huawei.hmf.tasks.Task;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AGConnectUser {
    private final AGConnectAuth auth;
    private final String uid = UUID.randomUUID().toString();
    private final int providerId;
    private final String displayName;
    final List<Map<String, String>> providerInfo = new CopyOnWriteArrayList<>();
    String phone;
    String password;

    AGConnectUser(AGConnectAuth auth, int providerId, String displayName, String phone, String password) {
        this.auth = auth;
        this.providerId = providerId;
        this.displayName = displayName;
        this.phone = phone;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null in this stub, as is getPhotoUrl, where AGC gives the user's email and photo when
     * set.
     */
    public String getEmail() {
        return null;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhotoUrl() {
        return null;
    }

    /**
     * Always 0 here, unlike AGC, which reports whether the email is verified.
     */
    public int getEmailVerified() {
        return 0;
    }

    public int getPasswordSetted() {
        return password == null ? 0 : 1;
    }

    public String getProviderId() {
        return String.valueOf(providerId);
    }

    public boolean isAnonymous() {
        return providerId == AGConnectAuth.ANONYMOUS_PROVIDER;
    }

    public List<Map<String, String>> getProviderInfo() {
        return providerInfo;
    }

    public Task<SignInResult> link(Activity activity, int provider) {
        return auth.openAccountScreen(activity, provider, this);
    }

    public Task<SignInResult> unlink(int provider) {
        return auth.unlink(this, provider);
    }

    public Task<SignInResult> reauthenticate(AGConnectAuthCredential credential) {
        return auth.reauthenticate(this, credential);
    }

    public Task<Void> updatePassword(String oldPassword, String newPassword, int provider) {
        return auth.updatePassword(this, oldPassword, newPassword, provider);
    }

    public Task<Void> updatePhone(String countryCode, String phoneNumber, String verifyCode) {
        return auth.updatePhone(this, AGConnectAuth.phone(countryCode, phoneNumber), verifyCode);
    }
}
