/*
 * Bridges Facebook login, token queries and a friends Graph request to native game code through
 * one lazily created instance. FBInit, FBLogin and FBLogout move onto the Android UI thread before
 * touching the SDK. Login outcomes and the friends response go back to native code through
 * FBOnLogin or FBOnAPI, each posted to the GL thread. FBInit has to run first: init creates the
 * login and callback managers, and login, logout and onActivityResult quietly do nothing while
 * those are null. The token getters read the SDK's current access token directly and return at
 * once.
 */
package com.brareto.Facebook;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.brareto.BraretoPlugin;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BraretoFacebook extends BraretoPlugin
{
    /**
     * Both managers stay null until init runs. The non-null loginManager also marks that setup has
     * already happened.
     */
    private CallbackManager callbackManager = null;
    private LoginManager loginManager = null;
    static String TAG = "BraretoFacebook";

    /**
     * In this file getInstance is only called inside runnables posted to the UI thread, so the
     * unlocked lazy creation happens on that thread.
     */
    @SuppressLint("StaticFieldLeak")
    private static BraretoFacebook instance;

    public static BraretoFacebook getInstance()
    {
        if (instance == null)
        {
            instance = new BraretoFacebook();
        }
        return instance;
    }

    /**
     * Only posts init to the UI thread. When no Cocos2dx activity is available, the call does
     * nothing and no login callback is ever registered.
     */
    public static void FBInit(final String appId){
        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (app == null)
            return;

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().init();
            }
        });
    }

    /**
     * Repeated FBInit calls return here, so only the first callback registration stays in effect.
     */
    private void init(){
        if (loginManager != null) {
            return;
        }

        // The SDK is initialised from the activity context before the callback and login managers
        // are obtained on the next lines.
        FacebookSdk.sdkInitialize(Cocos2dxActivity.getContext());

        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();
        // NATIVE_WITH_FALLBACK lets the SDK try the installed Facebook app first and fall back to
        // its own login dialog.
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);

        // This callback only fires when onActivityResult forwards the login activity's result
        // through callbackManager. Each branch reports to native code on the GL thread.
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "onSuccess.." + loginResult.getAccessToken().getToken());
                        // These read the current token, which this login has just set.
                        Log.d(TAG, "permissions..." + FBGetPermissionList());
                        Log.d(TAG, "declined permissions..." + FBGetDeclinedPermissionList());

                        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                        if (app == null)
                            return;
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // A successful login always reports true with an empty
                                // description.
                                FBOnLogin(true, "");
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel..");

                        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                        if (app == null)
                            return;
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancel and error report the current login state instead of a
                                // fixed false. A user who already had a valid token and then
                                // cancels still gets true, with the reason text as the
                                // description.
                                FBOnLogin(FBIsLoggedIn(), "user cancelled");
                            }
                        });
                    }

                    @Override
                    public void onError(final FacebookException e) {
                        Log.d(TAG, "onError..");

                        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                        if (app == null)
                            return;
                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                FBOnLogin(FBIsLoggedIn(), e.getMessage());
                            }
                        });

                    }
                }

        );
    }

    /**
     * permissions is a comma-separated list, so "email,public_profile" becomes two entries.
     * Entries are not trimmed, so "a, b" gives " b". An empty string sends an empty list.
     */
    public static void FBLogin(final String permissions){
        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (app == null)
            return;

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<String> listPer = new ArrayList<String>();
                if (!permissions.equals(""))
                {
                    String[] parts = TextUtils.split(permissions,",");


                    for (int i = 0; i < parts.length; i++) {
                        listPer.add(parts[i]);
                    }
                }

                getInstance().login(listPer);
            }
        });
    }

    /**
     * No callback reaches native code after logout. The new state is visible only through
     * FBIsLoggedIn or FBGetAccessToken.
     */
    public static void FBLogout(){
        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (app == null)
            return;

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().logout();
            }
        });
    }

    /**
     * An expired token is treated like no token, so this returns "" in exactly the cases where
     * FBIsLoggedIn returns false.
     */
    public static String FBGetAccessToken(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null && !accessToken.isExpired())
        {
            return accessToken.getToken();
        }
        return "";
    }

    public static boolean FBIsLoggedIn(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null && !accessToken.isExpired());
    }

    /**
     * Unlike the two getters above, this returns the user id even when the token has expired.
     */
    public static String FBGetUserID(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null)
        {
            return accessToken.getUserId();
        }
        return "";
    }

    /**
     * Joins the granted permissions with commas, e.g. two permissions become "a,b". Without a
     * token, like FBGetAccessToken, it returns "".
     */
    public static String FBGetPermissionList(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
            return "";
        return TextUtils.join(",", accessToken.getPermissions());
    }

    /**
     * Uses the same comma format as FBGetPermissionList, listing the permissions the user refused.
     */
    public static String FBGetDeclinedPermissionList(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null)
            return "";
        return TextUtils.join(",", accessToken.getDeclinedPermissions());
    }

    /**
     * Sends the current token as it is, even when it is null or expired. executeAsync returns at
     * once. onCompleted then posts the result to the GL thread, tagged with the path "/me/friends"
     * so native code can tell which request answered.
     */
    public static void FBRequestGetFriends(){

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest.newGraphPathRequest(accessToken,
                "/me/friends",
                new GraphRequest.Callback(){
                    @Override
                    public void onCompleted(final GraphResponse response){
                        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                        if (app == null)
                            return;

                        app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {

                                // A failed request has no JSON object, and its error is sent instead.
                                String data = response.getJSONObject() != null ? response.getJSONObject().toString() : response.getError().toString();
                                Log.d(TAG, data);
                                FBOnAPI("/me/friends", data);
                            }
                        });

                    }
                }
        ).executeAsync();
    }

    /**
     * Clears the SDK login state only. It is skipped when init has not run.
     */
    private void logout() {
        if (loginManager == null){
            return;
        }

        loginManager.logOut();
    }

    /**
     * Logs each requested permission, then starts a read-permission login. The outcome arrives
     * later through the callback registered in init, once onActivityResult passes the result on.
     */
    private void login(List<String> permissions){
        if (permissions == null){
            return;
        }
        if (loginManager == null){
            return;
        }

        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (activity == null)
            return;

        for (String per:permissions){
            Log.d(TAG, "per.." + per);
        }

        loginManager.logInWithReadPermissions(activity, permissions);
    }

    /**
     * Every activity result reaches the callback manager, so a cancelled login is reported too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // The base class sees the result first. The callback manager then gets every result, not
        // only login ones.
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager == null)
        {return;}

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static native void FBOnLogin(boolean success, String description);
    public static native void FBOnAPI(String requestInfo, String data);
}
