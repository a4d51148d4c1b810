// Stand-in for the Facebook SDK's LoginManager: starts the sign-in screen for a result and keeps the token it answers with.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.function.Function;

public class LoginManager {
    /** Action of the Intent that starts the sign-in screen. */
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    /** Request code the sign-in screen is started with. */
    public static final int REQUEST_CODE = 0xFB01;
    /** Extra of the start Intent: the asked read permissions (a String ArrayList). */
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** Extra of the result Intent: the access token string. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /** Extra of the result Intent: the signed-in user's id. */
    public static final String EXTRA_USER_ID = "user_id";
    /** Optional extra of the result Intent: the token's expiry in epoch milliseconds (a long). */
    public static final String EXTRA_EXPIRES_AT = "expires_at";

    private static LoginManager instance;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * On a RESULT_OK sign-in result, the token in the result's extras becomes the current
     * AccessToken and the callback gets a LoginResult made from it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new Function<Intent, LoginResult>() {
            @Override
            public LoginResult apply(Intent data) {
                Date expires = null;
                if (data.hasExtra(EXTRA_EXPIRES_AT)) {
                    expires = new Date(data.getLongExtra(EXTRA_EXPIRES_AT, 0));
                }
                // Missing extras give null fields; the real AccessToken throws on an empty token
                // or user id.
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), expires);
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult(token);
            }
        });
    }

    /** Starts the sign-in screen; its answer comes back through the activity's onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // The real logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
