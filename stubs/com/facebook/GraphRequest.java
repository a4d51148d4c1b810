// Stand-in for the Facebook SDK's GraphRequest: answers "me" and "my friends" from the token alone; there is no graph server.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters;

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

    /** Kept with the request; with no server behind it, the answer does not depend on them. */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Posts the answer to the main looper. "me" answers {"id": the token's user id}; "my friends"
     * an empty array, as no friends are known. With no token both answer null.
     */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (objectCallback != null) {
                    JSONObject me = null;
                    if (accessToken != null) {
                        // Only id is given, whatever fields were asked; the real request answers
                        // with the fields in the parameters.
                        me = new JSONObject(Collections.singletonMap("id", accessToken.getUserId()));
                    }
                    objectCallback.onCompleted(me, response);
                } else {
                    JSONArray friends = null;
                    if (accessToken != null) {
                        friends = new JSONArray();
                    }
                    arrayCallback.onCompleted(friends, response);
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
