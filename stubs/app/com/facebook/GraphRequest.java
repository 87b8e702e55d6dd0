// Stand-in for GraphRequest of the Facebook SDK (com.facebook), whose sign-in is not rebuilt here
// and whose SDK is not used: it answers from the account of the access token, on the main looper.
// The "me" request answers the account's fields named in the "fields" parameter (all of them
// without it); the friends request answers the account's "friends" array.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers the request's callback on the main looper.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject account = accessToken.getAccount();
                if (objectCallback != null) {
                    String fields = parameters.getString("fields");
                    JSONObject me;
                    try {
                        me = fields == null ? account : new JSONObject(account, fields.split(","));
                    } catch (JSONException e) {
                        throw new FacebookException(e.getMessage());
                    }
                    objectCallback.onCompleted(me, new GraphResponse());
                } else {
                    JSONArray friends = account.optJSONArray("friends");
                    arrayCallback.onCompleted(friends != null ? friends : new JSONArray(), new GraphResponse());
                }
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
