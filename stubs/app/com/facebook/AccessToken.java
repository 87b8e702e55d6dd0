// Stand-in for AccessToken of the Facebook SDK (com.facebook), whose sign-in is not rebuilt here and
// whose SDK is not used: the signed-in Facebook account, current from a successful login until
// logOut, for this run only.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private static AccessToken currentAccessToken;

    private final JSONObject account;

    /**
     * @param account The signed-in account, as the system property smxl.facebook.account gives it
     */
    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    JSONObject getAccount() {
        return account;
    }
}
