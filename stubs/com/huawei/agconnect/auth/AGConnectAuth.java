// Stand-in for AppGallery Connect auth (see README): one in-memory store for each route, which
// keeps the registered users, the current user and the codes that were sent.
package com.huawei.agconnect.auth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.hmf.tasks.Task;

import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AGConnectAuth {
    public static final String ACCOUNT_SCREEN = "com.huawei.agconnect.auth.ACCOUNT_SCREEN";
    static final int ANONYMOUS_PROVIDER = 0;
    private static final String TAG = "AGConnectAuth";
    private static final int ACCOUNT_REQUEST = 0x4AC0;
    private static final Map<AGCRoutePolicy, AGConnectAuth> ROUTES = new EnumMap<>(AGCRoutePolicy.class);

    private final Map<String, AGConnectUser> phoneUsers = new HashMap<>();
    private final Map<String, AGConnectUser> accountUsers = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private AGConnectUser currentUser;

    public static synchronized AGConnectAuth getInstance(AGConnectInstance instance) {
        return ROUTES.computeIfAbsent(instance.getOptions().getRoutePolicy(), route -> new AGConnectAuth());
    }

    public synchronized AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /**
     * Sends no SMS in this stub, unlike AGC: the code is six random digits written to the log
     * under this class's tag, and the task is already complete.
     */
    public synchronized Task<VerifyCodeResult> requestVerifyCode(String countryCode, String phoneNumber, VerifyCodeSettings settings) {
        String phone = phone(countryCode, phoneNumber);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(settings.action + ":" + phone, code);
        Log.i(TAG, "SMS to " + phone + ": " + code);
        return done(new VerifyCodeResult());
    }

    public synchronized Task<SignInResult> createUser(PhoneUser user) {
        if (phoneUsers.containsKey(user.phone)) {
            return failed("The phone number " + user.phone + " is already registered");
        }
        if (!useCode(VerifyCodeSettings.ACTION_REGISTER_LOGIN, user.phone, user.verifyCode)) {
            return failed("The verification code is wrong");
        }
        AGConnectUser created = new AGConnectUser(this, AGConnectAuthCredential.Phone_Provider, null, user.phone, user.password);
        phoneUsers.put(user.phone, created);
        return signedIn(created);
    }

    public synchronized Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        AGConnectUser user = phoneUsers.get(credential.phone);
        if (user == null) {
            return failed("The phone number " + credential.phone + " is not registered");
        }
        if (credential.verifyCode != null) {
            if (!useCode(VerifyCodeSettings.ACTION_REGISTER_LOGIN, credential.phone, credential.verifyCode)) {
                return failed("The verification code is wrong");
            }
        } else if (!passwordMatches(user, credential.password)) {
            return failed("The password is wrong");
        }
        return signedIn(user);
    }

    public synchronized Task<SignInResult> signInAnonymously() {
        return signedIn(new AGConnectUser(this, ANONYMOUS_PROVIDER, null, null, null));
    }

    /**
     * Unlike AGC, which runs the provider's own sign-in flow, this stub starts an ACCOUNT_SCREEN
     * intent and takes the account from the result's "name" extra.
     */
    public Task<SignInResult> signIn(Activity activity, int provider) {
        return openAccountScreen(activity, provider, null);
    }

    public synchronized void deleteUser() {
        phoneUsers.values().remove(currentUser);
        accountUsers.values().removeIf(user -> user == currentUser);
        currentUser = null;
    }

    public synchronized Task<Void> resetPassword(String countryCode, String phoneNumber, String verifyCode, String newPassword) {
        String phone = phone(countryCode, phoneNumber);
        AGConnectUser user = phoneUsers.get(phone);
        if (user == null) {
            return failed("The phone number " + phone + " is not registered");
        }
        if (!useCode(VerifyCodeSettings.ACTION_RESET_PASSWORD, phone, verifyCode)) {
            return failed("The verification code is wrong");
        }
        user.password = newPassword;
        return done(null);
    }

    /** Starts the account screen; the task completes when its result comes back. */
    Task<SignInResult> openAccountScreen(Activity activity, int provider, AGConnectUser linkTo) {
        if (provider == AGConnectAuthCredential.WeChat_Provider
                && AGConnectApi.getInstance().getOptions().getOption("/wechat/appId") == null) {
            return failed("The WeChat app id is not set");
        }
        Task<SignInResult> task = new Task<>();
        int requestCode = ACCOUNT_REQUEST + provider;
        AGConnectApi.getInstance().expectResult(requestCode, (resultCode, data) -> {
            String name = data == null ? null : data.getStringExtra("name");
            if (resultCode != Activity.RESULT_OK || name == null) {
                task.setException(new Exception("The account screen was cancelled"));
            } else {
                accountResult(task, provider, name, linkTo);
            }
        });
        activity.startActivityForResult(new Intent(ACCOUNT_SCREEN).putExtra("provider", provider), requestCode);
        return task;
    }

    private synchronized void accountResult(Task<SignInResult> task, int provider, String name, AGConnectUser linkTo) {
        String account = provider + ":" + name;
        AGConnectUser user = accountUsers.get(account);
        if (linkTo != null && user != null) {
            task.setException(new Exception("The account " + name + " is linked already"));
            return;
        }
        if (user == null) {
            user = linkTo != null ? linkTo : new AGConnectUser(this, provider, name, null, null);
            user.providerInfo.add(Map.of("provider", String.valueOf(provider), "displayName", name));
            accountUsers.put(account, user);
        }
        if (linkTo == null) {
            currentUser = user;
        }
        task.setResult(new SignInResult(user));
    }

    synchronized Task<SignInResult> unlink(AGConnectUser user, int provider) {
        String id = String.valueOf(provider);
        if (!user.providerInfo.removeIf(entry -> id.equals(entry.get("provider")))) {
            return failed("The provider " + id + " is not linked");
        }
        accountUsers.entrySet().removeIf(entry -> entry.getValue() == user && entry.getKey().startsWith(id + ":"));
        return done(new SignInResult(user));
    }

    synchronized Task<SignInResult> reauthenticate(AGConnectUser user, AGConnectAuthCredential credential) {
        if (!credential.phone.equals(user.phone) || !passwordMatches(user, credential.password)) {
            return failed("The credential does not match the current user");
        }
        return done(new SignInResult(user));
    }

    synchronized Task<Void> updatePassword(AGConnectUser user, String oldPassword, String newPassword, int provider) {
        if (provider != AGConnectAuthCredential.Phone_Provider) {
            return failed("Only the phone provider has a password");
        }
        if (!passwordMatches(user, oldPassword)) {
            return failed("The old password is wrong");
        }
        user.password = newPassword;
        return done(null);
    }

    synchronized Task<Void> updatePhone(AGConnectUser user, String phone, String verifyCode) {
        if (phoneUsers.containsKey(phone)) {
            return failed("The phone number " + phone + " is already registered");
        }
        if (!useCode(VerifyCodeSettings.ACTION_REGISTER_LOGIN, phone, verifyCode)) {
            return failed("The verification code is wrong");
        }
        phoneUsers.values().remove(user);
        user.phone = phone;
        phoneUsers.put(phone, user);
        return done(null);
    }

    static String phone(String countryCode, String phoneNumber) {
        return countryCode + "-" + phoneNumber;
    }

    private boolean useCode(int action, String phone, String code) {
        return codes.remove(action + ":" + phone, code);
    }

    private static boolean passwordMatches(AGConnectUser user, String password) {
        return password != null && password.equals(user.password);
    }

    private Task<SignInResult> signedIn(AGConnectUser user) {
        currentUser = user;
        return done(new SignInResult(user));
    }

    /**
     * Tasks in this stub are complete before they are returned, while AGC completes them later,
     * after its server answers.
     */
    private static <T> Task<T> done(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    private static <T> Task<T> failed(String message) {
        Task<T> task = new Task<>();
        task.setException(new Exception(message));
        return task;
    }
}
