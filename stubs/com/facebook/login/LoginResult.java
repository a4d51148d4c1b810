// Stand-in for the Facebook SDK's LoginResult: the outcome of a successful sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** For tests only: the token the sign-in gave. */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
