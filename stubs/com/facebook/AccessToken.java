// Stand-in for the Facebook SDK's AccessToken: the token of the current sign-in, kept in memory.
package com.facebook;

import java.util.Date;

public class AccessToken {
    /**
     * Memory only; the real SDK keeps it across restarts.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    /** Made by the login stand-in from the sign-in result; expires null means it never expires. */
    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by the login stand-in on a sign-in, and to null on logOut. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** True only when the token was made with an expiry that has passed. */
    public boolean isExpired() {
        return expires != null && expires.before(new Date());
    }

    public String getUserId() {
        return userId;
    }

    /** For tests only: the token string the sign-in gave. */
    public String getToken() {
        return token;
    }
}
