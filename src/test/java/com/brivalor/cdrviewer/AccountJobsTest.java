/*
 * Drives CdrActivity's account methods under Robolectric and checks, after each call, the last
 * text that reached the native updateUserJson method: a user JSON object, "{}" when no user is
 * signed in, or a plain error message. Each test starts from a fresh launch with the default
 * locale set to US and no signed-in user. A phone must request a code before the call that spends
 * it, and the tests read that code back from the auth log with smsCode. Account-screen sign-ins
 * are answered by hand with answerAccountScreen after the activity has started the screen.
 */
package com.brivalor.cdrviewer;

import static com.brivalor.cdrviewer.Host.answerAccountScreen;
import static com.brivalor.cdrviewer.Host.lastNative;
import static com.brivalor.cdrviewer.Host.launch;
import static com.brivalor.cdrviewer.Host.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auth stand-in keeps its users for the whole run, so each test has its own phones. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private CdrActivity activity;

    @Before
    public void launchSignedOut() throws Exception {
        // The locale is set before launching because the tests expect the account store to follow
        // the language, as routeFollowsLanguage shows.
        Locale.setDefault(Locale.US);
        activity = launch();
        // Logout clears any user that an earlier test left signed in on the US store, since that
        // store outlives each test; it also sends "{}".
        activity.Logout();
    }

    /** What the native side received last through updateUserJson. */
    private static String sent() {
        return lastNative("updateUserJson");
    }

    private JSONObject userJson() throws Exception {
        // Parses the last sent value as JSON, so calling it right after an error message, which is
        // plain text, throws JSONException.
        return new JSONObject(sent());
    }

    /**
     * Registering also signs the new user in, which later tests rely on when they call link,
     * reauthenticate or update methods right after this.
     */
    private String register(String phone, String password) throws Exception {
        activity.RequestVerifyCodeRegisterLogin("86", phone);
        activity.RegisterPhoneUser("86", phone, smsCode("86", phone), password);
        return userJson().getString("u");
    }

    @Test
    public void checkUserLoginReportsCurrentUserOrEmpty() throws Exception {
        // With no user signed in, the native side gets the empty object "{}".
        activity.CheckUserLogin();
        assertEquals("{}", sent());

        String uid = register("13800000101", "pw-101");
        activity.CheckUserLogin();
        assertEquals(uid, userJson().getString("u"));
    }

    @Test
    public void routeFollowsLanguage() throws Exception {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        // The anonymous user is created under simplified Chinese; English then finds no user, so
        // the two languages reach separate stores, and traditional Chinese finds the same uid
        // again.
        activity.SignInAnonymously();
        String uid = userJson().getString("u");

        Locale.setDefault(Locale.ENGLISH);
        activity.CheckUserLogin();
        assertEquals("{}", sent());

        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        activity.CheckUserLogin();
        assertEquals(uid, userJson().getString("u"));
        // Signs out of the Chinese store, which launchSignedOut never reaches because it runs
        // under US.
        activity.Logout();
    }

    @Test
    public void signInAnonymouslyReportsAnonymousUser() throws Exception {
        activity.SignInAnonymously();
        assertTrue(userJson().getBoolean("ia"));
    }

    @Test
    public void registerPhoneUserNeedsCodeAndNewPhone() throws Exception {
        activity.RequestVerifyCodeRegisterLogin("86", "13800000401");
        // A wrong guess leaves the requested code unspent, but register() requests a fresh one
        // anyway.
        activity.RegisterPhoneUser("86", "13800000401", "wrong", "pw-401");
        assertEquals("The verification code is wrong", sent());

        register("13800000401", "pw-401");
        assertEquals("86-13800000401", userJson().getString("p"));

        activity.RequestVerifyCodeRegisterLogin("86", "13800000401");
        // Even with a valid, fresh code the expected message is the duplicate one, so the phone
        // check comes before the code check.
        activity.RegisterPhoneUser("86", "13800000401", smsCode("86", "13800000401"), "pw-other");
        assertEquals("The phone number 86-13800000401 is already registered", sent());
    }

    @Test
    public void loginByPasswordOrVerifyCode() throws Exception {
        String uid = register("13800000501", "pw-501");
        activity.Logout();

        // A wrong password signs nobody in; the correct attempt that follows reports the same uid
        // as at registration.
        activity.loginPhonePassword("86", "13800000501", "pw-bad");
        assertEquals("The password is wrong", sent());
        activity.loginPhonePassword("86", "13800000501", "pw-501");
        assertEquals(uid, userJson().getString("u"));

        activity.Logout();
        // Login by code needs a new register/login code, because the code used to register was
        // spent.
        activity.RequestVerifyCodeRegisterLogin("86", "13800000501");
        activity.LoginPhoneVerifyCode("86", "13800000501", smsCode("86", "13800000501"));
        assertEquals(uid, userJson().getString("u"));
    }

    @Test
    public void phoneReauthenticateChecksCurrentUsersPassword() throws Exception {
        String uid = register("13800000601", "pw-601");
        // Reauthentication compares the password with the signed-in user's own, and on success
        // reports that same user.
        activity.PhoneReauthenticate("86", "13800000601", "pw-bad");
        assertEquals("The credential does not match the current user", sent());
        activity.PhoneReauthenticate("86", "13800000601", "pw-601");
        assertEquals(uid, userJson().getString("u"));
    }

    @Test
    public void huaweiLoginLinkAndUnlink() throws Exception {
        activity.HuaweiLogin();
        answerAccountScreen(activity, Activity.RESULT_CANCELED, null);
        assertEquals("The account screen was cancelled", sent());

        activity.HuaweiLogin();
        answerAccountScreen(activity, Activity.RESULT_OK, "hw-701");
        assertEquals("hw-701", userJson().getString("hw"));

        // Registering signs in a phone user, so HuaweiLink attaches the account to it; a name
        // other than hw-701 is used because an account already in the store cannot be linked
        // again.
        register("13800000701", "pw-701");
        activity.HuaweiLink();
        answerAccountScreen(activity, Activity.RESULT_OK, "hw-702");
        assertEquals("hw-702", userJson().getString("hw"));
        assertEquals("86-13800000701", userJson().getString("p"));

        activity.HuaweiUnlink();
        assertFalse(userJson().has("hw"));
    }

    @Test
    public void weixinLoginLinkAndUnlink() throws Exception {
        // This works only because launch put the WeChat app id into the app-wide options; without
        // it the account screen is never started.
        activity.weixinLogin();
        answerAccountScreen(activity, Activity.RESULT_OK, "wx-801");
        assertEquals("wx-801", userJson().getString("wx"));

        register("13800000801", "pw-801");
        activity.WeixinLink();
        answerAccountScreen(activity, Activity.RESULT_OK, "wx-802");
        assertEquals("wx-802", userJson().getString("wx"));

        activity.WeixinUnlink();
        assertFalse(userJson().has("wx"));
    }

    @Test
    public void logoutAndDeleteUser() throws Exception {
        register("13800000901", "pw-901");
        activity.Logout();
        assertEquals("{}", sent());

        activity.loginPhonePassword("86", "13800000901", "pw-901");
        // DeleteUser signs out and removes the user, so the same password login then reports the
        // phone as not registered.
        activity.DeleteUser();
        assertEquals("{}", sent());
        activity.loginPhonePassword("86", "13800000901", "pw-901");
        assertEquals("The phone number 86-13800000901 is not registered", sent());
    }

    @Test
    public void updatePasswordReplacesOldOne() throws Exception {
        String uid = register("13800001001", "pw-old");
        // A wrong old password leaves the password unchanged; the correct one replaces it, which
        // the two logins after Logout confirm.
        activity.UpdatePassword("pw-bad", "pw-new");
        assertEquals("The old password is wrong", sent());
        activity.UpdatePassword("pw-old", "pw-new");
        activity.Logout();

        activity.loginPhonePassword("86", "13800001001", "pw-old");
        assertEquals("The password is wrong", sent());
        activity.loginPhonePassword("86", "13800001001", "pw-new");
        assertEquals(uid, userJson().getString("u"));
    }

    @Test
    public void resetPasswordNeedsResetCode() throws Exception {
        String uid = register("13800001101", "pw-old");
        activity.Logout();

        activity.RequestVerifyCodeRegisterLogin("86", "13800001101");
        // smsCode finds the register/login code, yet ResetPassword rejects it because codes are
        // kept per action; only a code from RequestVerifyCodeResetPassword works.
        activity.ResetPassword("86", "13800001101", smsCode("86", "13800001101"), "pw-new");
        assertEquals("The verification code is wrong", sent());
        activity.loginPhonePassword("86", "13800001101", "pw-new");
        assertEquals("The password is wrong", sent());

        activity.RequestVerifyCodeResetPassword("86", "13800001101");
        activity.ResetPassword("86", "13800001101", smsCode("86", "13800001101"), "pw-new");
        activity.loginPhonePassword("86", "13800001101", "pw-new");
        assertEquals(uid, userJson().getString("u"));
    }

    @Test
    public void updatePhoneMovesUserToNewPhone() throws Exception {
        register("13800001201", "pw-1201");
        activity.RequestVerifyCodeRegisterLogin("86", "13800001202");
        // The wrong code does not spend the one sent to the new phone, so the retry reuses it
        // without a new request.
        activity.UpdatePhone("86", "13800001202", "wrong");
        assertEquals("The verification code is wrong", sent());
        activity.UpdatePhone("86", "13800001202", smsCode("86", "13800001202"));

        // CheckUserLogin re-reads the current user, whose "p" field now holds the new phone.
        activity.CheckUserLogin();
        assertEquals("86-13800001202", userJson().getString("p"));
    }
}
