// Stand-in for LoginResult of the Facebook Login SDK (a sign-in service; see LoginManager).
package com.facebook.login;

import com.facebook.AccessToken;

/** A successful sign-in. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
