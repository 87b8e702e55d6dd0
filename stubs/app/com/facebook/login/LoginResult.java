// Stand-in for LoginResult of the Facebook SDK (com.facebook.login), whose sign-in is not rebuilt
// here and whose SDK is not used: a successful login's access token.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
