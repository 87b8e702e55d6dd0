// Stand-in for LoginManager of the Facebook SDK (com.facebook.login), whose sign-in is not rebuilt
// here and whose SDK is not used. The login succeeds for the Facebook account that the system
// property smxl.facebook.account holds as JSON, for example
// {"id":"1001","first_name":"Ann","last_name":"Lee","name":"Ann Lee","gender":"female",
//  "email":"ann@x.org","birthday":"05/23/1990","friends":[{"id":"1002","name":"Bob Ray"}]},
// and is cancelled when the property is not set. As with an activity, the result comes on the main
// looper to the fragment's onActivityResult, which hands it to its CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static final int REQUEST_LOG_IN = 0x0FB1;
    private static final String PROPERTY_ACCOUNT = "smxl.facebook.account";
    private static final String EXTRA_ACCOUNT = "account";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Makes the callback manager hand the login's results to the callback.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_LOG_IN, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return true;
                }
                try {
                    AccessToken accessToken = new AccessToken(new JSONObject(data.getStringExtra(EXTRA_ACCOUNT)));
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new LoginResult(accessToken));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
                return true;
            }
        });
    }

    /**
     * Logs in with the account of the system property, or cancels without it. The permissions are
     * not checked.
     *
     * @param fragment    The fragment whose onActivityResult gets the result
     * @param permissions The permissions asked for
     */
    public void logInWithReadPermissions(final Fragment fragment, Collection<String> permissions) {
        final String account = System.getProperty(PROPERTY_ACCOUNT);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra(EXTRA_ACCOUNT, account);
                fragment.onActivityResult(REQUEST_LOG_IN, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
    }

    /**
     * Forgets the current access token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
