package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Facebook SDK's login manager. Login starts the stand-in's login screen for a
 * result; there is no such screen here, and whatever plays it answers with RESULT_OK, naming the
 * permissions that the user declined (EXTRA_DECLINED_PERMISSIONS) or an error (EXTRA_ERROR), or
 * with RESULT_CANCELED. A login signs in the stand-in's one user.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";
    public static final String EXTRA_DECLINED_PERMISSIONS = "declined_permissions";
    public static final String EXTRA_ERROR = "error";
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final String USER_ID = Long.toString(Math.abs(new Random().nextLong()));
    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);
    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private List<String> askedPermissions = new ArrayList<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /**
     * Only a manager made by CallbackManager.Factory works here, since it is cast to Registry; any
     * other CallbackManager implementation throws ClassCastException.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Registry) callbackManager).register(LOGIN_REQUEST_CODE,
                new CallbackManager.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        finishLogin(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        askedPermissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(askedPermissions))
                .putExtra(EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        Set<String> declined = new LinkedHashSet<>();
        if (data != null && data.getStringArrayListExtra(EXTRA_DECLINED_PERMISSIONS) != null) {
            declined.addAll(data.getStringArrayListExtra(EXTRA_DECLINED_PERMISSIONS));
        }
        // The new token grants every permission that was asked for, including declined ones, so a
        // declined permission appears in both sets; the SDK's token keeps granted and declined
        // permissions apart, as the server reports them.
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), USER_ID,
                new LinkedHashSet<>(askedPermissions), declined,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }
}
