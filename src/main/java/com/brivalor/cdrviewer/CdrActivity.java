/*
 * Bridges a Qt Android activity to AGConnect authentication. The native Qt side calls the public
 * methods to sign in, link, unlink, register or manage a phone account, and each outcome comes
 * back through the native updateUserJson callback. Each auth call builds a connect instance whose
 * route follows the device language and then attaches listeners. Success sends the user as
 * serialized by userToJson, and failure sends the exception message, so the receiver gets either a
 * JSON object or plain text on the same channel. onCreate registers the WeChat options,
 * onActivityResult forwards results to the SDK, and onStart hands pendingFilePath to native code.
 */
package com.brivalor.cdrviewer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.PhoneUser;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt.android.bindings.QtActivity;

public class CdrActivity extends QtActivity {

    /**
     * Read by onStart and passed to openFile on every start. Nothing in this class assigns or
     * clears it, so it stays null unless set from outside, and the same value is delivered again
     * on each later start.
     */
    public static String pendingFilePath = null;

    /**
     * The bodies of these native methods live in the native library the Qt activity loads. Of this
     * group, only updateUserJson is called in this class, and it receives both user JSON and error
     * text.
     */
    static public native void openFile(String sfile);
    static public native void updateUserJson(String value);
    static public native void updateUID(String value);
    static public native void updateDisplayName(String value);
    static public native void updateEmail(String value);
    static public native void updatePhone(String value);
    static public native void updatePhotoUrl(String value);

    public void JumpGongZhongHao(){
    }

    public boolean isHuaweiDevice(){
        // Returns true only when the HMS availability check gives ConnectionResult.SUCCESS. Any
        // other result code yields false.
        if( HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(getBaseContext()) == ConnectionResult.SUCCESS){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Serializes the user into a compact JSON object with short keys: u uid, n display name, e
     * email, p phone, pu photo URL, ev email verified, ps password set, pi provider id and ia
     * anonymous. A null user yields "{}", which Logout and CheckUserLogin use to report the
     * signed-out state.
     */
    private String userToJson(AGConnectUser user){
        String userInfoStr = "{}";
        try{
            JSONObject obj = new JSONObject();
            if(user != null)
            {
                obj.put("u",user.getUid());
                obj.put("n",user.getDisplayName());
                obj.put("e",user.getEmail());
                obj.put("p",user.getPhone());
                obj.put("pu",user.getPhotoUrl());
                obj.put("ev",user.getEmailVerified());
                obj.put("ps",user.getPasswordSetted());
                obj.put("pi",user.getProviderId());
                obj.put("ia",user.isAnonymous());
                // Each provider entry is a string map. An entry whose provider value is "1" puts
                // its displayName under "hw", one with "4" puts it under "wx", and other values
                // are skipped. If two entries share a provider value, the later one overwrites the
                // key.
                List<Map<String,String>> providerInfoList = user.getProviderInfo();
                if(providerInfoList != null){
                    for(int i = 0; i < providerInfoList.size(); i++)
                    {
                        Map<String,String> map = providerInfoList.get(i);
                        if( map.get("provider").compareTo("1") == 0 ){
                            obj.put("hw", map.get("displayName"));
                        }
                        else if( map.get("provider").compareTo("4") == 0 ){
                            obj.put("wx", map.get("displayName"));
                        }
                    }
                }
            }
            userInfoStr = obj.toString();
        }
        catch(JSONException e){
            // On a JSON error the returned string is the exception text rather than JSON, so
            // updateUserJson may receive a string that does not parse.
            userInfoStr = e.toString();
        }
        return userInfoStr;
    }

    /**
     * Reads versionName for this package from PackageManager. Any exception, including
     * NameNotFoundException, is swallowed and the empty string is returned.
     */
    public String getVersionName(){
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        }catch(Exception e){}
        return "";
    }

    AGConnectInstance getConnectInstance(){
        String lan = Locale.getDefault().getLanguage();
        // Chooses the data route from the default locale's language. For example, "zh" ends with
        // "zh" and routes to CHINA, while "en" or "fr" route to SINGAPORE.
        AGCRoutePolicy routePolicy = lan.endsWith("zh") ? AGCRoutePolicy.CHINA : AGCRoutePolicy.SINGAPORE;
        // The instance is built on each call rather than stored, so a locale change between calls
        // changes the route used by the next auth request.
        return AGConnectInstance.buildInstance(new AGConnectOptionsBuilder().setRoutePolicy(routePolicy).build(getBaseContext()));
    }

    /**
     * Starts the activity-based HMS account sign-in. This activity is passed so the SDK can launch
     * its screen, whose result comes back through onActivityResult. Both outcomes are reported
     * asynchronously through updateUserJson, never as a return value.
     */
    public void HuaweiLogin(){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        mAGConnectAuth.signIn(this, AGConnectAuthCredential.HMS_Provider).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                AGConnectUser user = signInResult.getUser();
                updateUserJson(userToJson(user));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Links the HMS account to the user already signed in. getCurrentUser is dereferenced
     * directly, so a user must be signed in first, for example through a phone or anonymous
     * sign-in.
     */
    public void HuaweiLink(){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        mAGConnectAuth.getCurrentUser().link(this, AGConnectAuthCredential.HMS_Provider).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                AGConnectUser user = signInResult.getUser();
                updateUserJson(userToJson(user));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Removes the HMS provider from the current user. It has the same signed-in precondition as
     * HuaweiLink, and unlink takes no activity argument.
     */
    public void HuaweiUnlink(){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        mAGConnectAuth.getCurrentUser().unlink(AGConnectAuthCredential.HMS_Provider).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                AGConnectUser user = signInResult.getUser();
                updateUserJson(userToJson(user));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Reports the current user at once instead of through a listener. When nobody is signed in,
     * userToJson gets null and "{}" is sent.
     */
    public void CheckUserLogin(){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        AGConnectUser user= mAGConnectAuth.getCurrentUser();
        updateUserJson(userToJson(user));
    }

    /**
     * Signs in with an SMS code, which must first be requested through
     * RequestVerifyCodeRegisterLogin for the same country code and number. The null argument is
     * the password, so only the code is used.
     */
    public void LoginPhoneVerifyCode(String countryCode, String mPhoneNum, String verifyCode) {
        AGConnectAuthCredential authCredential =  PhoneAuthProvider.credentialWithVerifyCode(countryCode, mPhoneNum, null, verifyCode);
        AGConnectAuth.getInstance(getConnectInstance()).signIn(authCredential)
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        AGConnectUser user = signInResult.getUser();
                        updateUserJson(userToJson(user));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Password sign-in for a phone account. The country code and the number are passed separately,
     * as PhoneAuthProvider takes them.
     */
    public void loginPhonePassword(String countryCode, String mPhoneNum, String mPhonePsd) {
        AGConnectAuthCredential authCredential = PhoneAuthProvider.credentialWithPassword(countryCode, mPhoneNum, mPhonePsd);

        AGConnectAuth.getInstance(getConnectInstance()).signIn(authCredential)
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        AGConnectUser user = signInResult.getUser();
                        updateUserJson(userToJson(user));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * signOut returns nothing to wait on here, so the empty-object JSON is sent straight after it.
     */
    public void Logout() {
        AGConnectAuth.getInstance(getConnectInstance()).signOut();
        updateUserJson(userToJson(null));
    }

    /**
     * Signs in without credentials. The user JSON then carries ia as true, and the same identity
     * can later take providers through HuaweiLink or WeixinLink.
     */
    public void SignInAnonymously(){
        AGConnectAuth.getInstance(getConnectInstance()).signInAnonymously()
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        AGConnectUser user = signInResult.getUser();
                        updateUserJson(userToJson(user));
                        Log.e("*********SignInAnonymously", "success:" + user);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
                Log.e("*********SignInAnonymously", "failed:" + e.getMessage());
            }
        });
    }

    /**
     * Creates a phone account from a verification code plus a password, with the code coming from
     * RequestVerifyCodeRegisterLogin. The SignInResult user on success is forwarded like any
     * sign-in.
     */
    public void RegisterPhoneUser(String countryCode, String mPhoneNumberText, String mPhoneVerifyCode, String mPhonePsd){
        PhoneUser phoneUser = new PhoneUser.Builder()
                .setCountryCode(countryCode)
                .setPhoneNumber(mPhoneNumberText)
                .setVerifyCode(mPhoneVerifyCode)
                .setPassword(mPhonePsd)
                .build();
        AGConnectAuth.getInstance(getConnectInstance()).createUser(phoneUser)
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        AGConnectUser user = signInResult.getUser();
                        updateUserJson(userToJson(user));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Checks the phone password again for the user already signed in. The inner user variable in
     * onSuccess shadows the outer one and holds the user from the result.
     */
    public void PhoneReauthenticate(String countryCode, String mPhoneNum, String mPhonePsd){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        AGConnectUser user = mAGConnectAuth.getCurrentUser();
        AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithPassword(countryCode, mPhoneNum, mPhonePsd);
        user.reauthenticate(credential).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                AGConnectUser user = signInResult.getUser();
                updateUserJson(userToJson(user));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    public void weixinLogin(){
        // Sign in through the WeChat channel.
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        // Relies on the WeChat appId and appSecret options set in onCreate. Like HuaweiLogin, it
        // passes this activity and finishes through onActivityResult.
        mAGConnectAuth.signIn(this, AGConnectAuthCredential.WeChat_Provider)
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        AGConnectUser user = signInResult.getUser();
                        updateUserJson(userToJson(user));
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Follows the same flow as HuaweiLink with the WeChat provider, and likewise needs a signed-in
     * user.
     */
    public void WeixinLink(){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        mAGConnectAuth.getCurrentUser().link(this, AGConnectAuthCredential.WeChat_Provider).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                AGConnectUser user = signInResult.getUser();
                updateUserJson(userToJson(user));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    public void WeixinUnlink(){
        AGConnectAuth mAGConnectAuth = AGConnectAuth.getInstance(getConnectInstance());
        // Mirrors HuaweiUnlink for the WeChat provider, with the same signed-in precondition.
        mAGConnectAuth.getCurrentUser().unlink(AGConnectAuthCredential.WeChat_Provider).addOnSuccessListener(new OnSuccessListener<SignInResult>() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                AGConnectUser user = signInResult.getUser();
                updateUserJson(userToJson(user));
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Opens the system app-details settings page for this package, addressed by a package: URI
     * built from getPackageName. FLAG_ACTIVITY_NEW_TASK starts it in its own task.
     */
    public void ShowAppDetailSetting(){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * The deleteUser task is not awaited, and its result is not reported. Logout runs straight
     * after, signs out and sends "{}".
     */
    public void DeleteUser() {
        AGConnectAuth.getInstance(getConnectInstance()).deleteUser();
        Logout();
    }

    /**
     * Changes the password of the phone provider for the signed-in user. Success sends nothing, so
     * the native side only hears back on failure, through the same updateUserJson channel as user
     * data.
     */
    public void UpdatePassword(String oldPassword, String newPassword) {
        AGConnectAuth.getInstance(getConnectInstance()).getCurrentUser().updatePassword(oldPassword, newPassword, AGConnectAuthCredential.Phone_Provider)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        updateUserJson(e.getMessage());
                    }
                });
    }

    /**
     * Requests an SMS code for registration or sign-in. sendInterval(30) sets a 30-second minimum
     * gap between sends, and Locale.CHINA fixes the message language whatever the device locale,
     * while the route still follows getConnectInstance. These listeners run on the UI thread
     * through TaskExecutors.uiThread().
     */
    public void RequestVerifyCodeRegisterLogin(String countryCode, String mPhoneNum) {
        VerifyCodeSettings settings = new VerifyCodeSettings.Builder()
                .action(VerifyCodeSettings.ACTION_REGISTER_LOGIN)
                .sendInterval(30)
                .locale(Locale.CHINA).build();
        AGConnectAuth.getInstance(getConnectInstance()).requestVerifyCode(countryCode, mPhoneNum, settings).addOnSuccessListener(TaskExecutors.uiThread(),
                new OnSuccessListener<VerifyCodeResult>() {
                    @Override
                    public void onSuccess(VerifyCodeResult verifyCodeResult) {
                    }
                }).addOnFailureListener(TaskExecutors.uiThread(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Same as the register/login request but with ACTION_RESET_PASSWORD, so the code it sends is
     * the one ResetPassword expects.
     */
    public void RequestVerifyCodeResetPassword(String countryCode, String mPhoneNum) {
        VerifyCodeSettings settings = new VerifyCodeSettings.Builder()
                .action(VerifyCodeSettings.ACTION_RESET_PASSWORD)
                .sendInterval(30)
                .locale(Locale.CHINA).build();
        AGConnectAuth.getInstance(getConnectInstance()).requestVerifyCode(countryCode, mPhoneNum, settings).addOnSuccessListener(TaskExecutors.uiThread(),
                new OnSuccessListener<VerifyCodeResult>() {
                    @Override
                    public void onSuccess(VerifyCodeResult verifyCodeResult) {
                    }
                }).addOnFailureListener(TaskExecutors.uiThread(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                updateUserJson(e.getMessage());
            }
        });
    }

    /**
     * Sets a new password using the code from RequestVerifyCodeResetPassword. It calls
     * AGConnectAuth directly rather than the current user, so no sign-in is needed, and only
     * failures are reported.
     */
    public void ResetPassword(String countryCode, String mPhoneNum, String mVerifyCode, String mPsd) {
        AGConnectAuth.getInstance(getConnectInstance()).resetPassword(countryCode, mPhoneNum, mVerifyCode, mPsd)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        updateUserJson(e.getMessage());
                    }
                });
    }

    /**
     * Replaces the signed-in user's phone number after code verification. Success is silent and
     * the user JSON is not resent, so CheckUserLogin has to be called to read the new number.
     */
    public void UpdatePhone(String countryCode, String mPhoneNum, String mVerifyCode) {
        AGConnectAuth.getInstance(getConnectInstance()).getCurrentUser().updatePhone(countryCode, mPhoneNum, mVerifyCode)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        updateUserJson(e.getMessage());
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so openFile can receive null or a path it has
        // already been given.
        openFile(pendingFilePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Reads the WeChat app id and secret from string resources and stores them under the SDK
        // option keys after super.onCreate. This puts them in place before any WeChat sign-in or
        // link starts.
        String wxappid = getBaseContext().getString(R.string.weixin_app_id);
        String wxappsecret = getBaseContext().getString(R.string.weixin_secret_id);
        AGConnectApi.getInstance().getOptions().setOption("/wechat/appId", wxappid);
        AGConnectApi.getInstance().getOptions().setOption("/wechat/appSecret",wxappsecret);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the SDK lifecycle after super lets the activity-based sign-in
        // and link flows, which pass this activity, receive the result of the screens they launch.
        AGConnectApi.getInstance().activityLifecycle().onActivityResult(requestCode, resultCode, data);
    }
}
