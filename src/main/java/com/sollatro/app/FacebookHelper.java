/*
 * Bridges Facebook login, profile and friend Graph queries, link sharing and game requests to the
 * script side, reporting every outcome through activity.dispatchNativeResultEvent with the
 * caller's callbackId and a result code. init must run first: it stores the activity and creates
 * the one CallbackManager that login, share and invite register their callbacks on. The activity
 * must forward its onActivityResult here, since that is how the CallbackManager delivers login and
 * dialog results to those callbacks. The Graph queries run asynchronously on the current access
 * token.
 */
package com.sollatro.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookHelper {
    private static FacebookHelper instance;
    /**
     * The three codes are passed as the result code to dispatchNativeResultEvent: 0 success, 1
     * cancel, 2 error; the receiving side must use the same values.
     */
    private int successCode = 0;
    private int cancelCode = 1;
    private int errorCode = 2;

    private AppActivity activity = null;
    /**
     * Created in init and shared by login, share and invite, so one onActivityResult route serves
     * all three.
     */
    private CallbackManager callbackManager = null;

    static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Must be called from the activity's onActivityResult; if init has not run, the result is
     * dropped with a warning.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        Log.e("FacebookHelper", "onActivityResult:requestCode= " + requestCode + ";resultCode=" + resultCode);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers the result callback on the shared LoginManager before starting login, so the
     * outcome, which arrives later through onActivityResult, reaches this callbackId. Every
     * outcome sends empty data; the token is read afterwards through
     * AccessToken.getCurrentAccessToken.
     */
    public void login(final String callbackId) {
        if(this.activity == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("FacebookHelper", "login: success");
                    activity.dispatchNativeResultEvent(callbackId, successCode, "", "");
                }

                @Override
                public void onCancel() {
                    Log.d("FacebookHelper", "login: cancel");
                    activity.dispatchNativeResultEvent(callbackId, cancelCode, "", "");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("FacebookHelper", "login: error");
                    activity.dispatchNativeResultEvent(callbackId, errorCode, "", "");
                }
            });
        // An exception while starting login is only logged, and the callbackId then gets no
        // result.
        try {
            LoginManager.getInstance().logInWithReadPermissions(this.activity, Arrays.asList(
                    "public_profile",
                    "email",
                    "user_gender",
                    "user_friends"
                )
            );
        } catch (Exception e) {
            Log.w("FacebookHelper", "login: " + e.getMessage());
        }
    }

    /**
     * True only when a current token exists and has not expired; no network call is made.
     */
    public boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if(token != null && !token.isExpired()) {
            return true;
        } else {
            return false;
        }
    }

    public void logout() {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Log.w("FacebookHelper", "logout: " + e.getMessage());
        }
    }

    /**
     * On success sends the profile JSON with picture.data.url moved into a top-level "head" field,
     * e.g. {"id":"1","picture":{"data":{"url":"u"}}} becomes {"id":"1","head":"u"}. A null
     * response is reported as an error.
     */
    public void getMeProfiles(final String callbackId) {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject json, GraphResponse response) {
                            if (json != null) {
                                try {
                                    JSONObject pictureDataObject = json.getJSONObject("picture").getJSONObject("data");
                                    String headUrl = pictureDataObject.getString("url");
                                    json.put("head", headUrl);
                                    json.remove("picture");
                                    activity.dispatchNativeResultEvent(callbackId, successCode, "", json.toString());
                                } catch (Exception e) {
                                    activity.dispatchNativeResultEvent(callbackId, successCode, "", json.toString());
                                }
                            } else {
                                activity.dispatchNativeResultEvent(callbackId, errorCode, "", "");
                            }
                        }
                    }
            );
            Bundle parameters = new Bundle();
            // picture.width(400) asks Graph for a picture URL at 400 pixels wide.
            parameters.putString("fields", "id, name, email, gender, picture.width(400)");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Log.w("FacebookHelper", "getMeProfiles: " + e.getMessage());
        }
    }

    /**
     * Sends the raw friends array on success and the error code when the response has no array.
     */
    public void getFriendProfiles(final String callbackId) {
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                        @Override
                        public void onCompleted(JSONArray friendsJsonArray, GraphResponse response) {
                            if (friendsJsonArray != null) {
                                activity.dispatchNativeResultEvent(callbackId, successCode, "", friendsJsonArray.toString());
                            } else {
                                activity.dispatchNativeResultEvent(callbackId, errorCode, "", "");
                            }
                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name, user_ids");
            // Only the first page of up to 50 entries is returned; no further pages are requested.
            parameters.putString("limit", "50");
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            Log.w("FacebookHelper", "getFriendProfiles: " + e.getMessage());
        }
    }

    /**
     * msg must be JSON with optional "link" and "quote"; a missing link leaves an empty URL, and
     * unparseable JSON returns without any callback. Results carry null data, unlike login's empty
     * string.
     */
    public void share(String msg, final String callbackId) {
        if(this.activity == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        Log.d("FacebookHelper", "share msg:" + msg);

        // Check msg
        String link = "";
        String quote = "";
        try {
            JSONObject json = new JSONObject(msg);
            if (json.has("link")) {
                link = json.getString("link");
            }
            if (json.has("quote")) {
                quote = json.getString("quote");
            }
        } catch (Exception e) {
            Log.w("FacebookHelper", "share parse json error");
            return;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentUrl(Uri.parse(link));
        // The quote is attached only when non-empty.
        if (!quote.isEmpty()) {
            builder.setQuote(quote);
        }
        ShareLinkContent shareLinkContent  = builder.build();

        ShareDialog shareDialog = new ShareDialog(this.activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("FacebookHelper", "share: success");
                activity.dispatchNativeResultEvent(callbackId, successCode, "", null);
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "share: cancel");
                activity.dispatchNativeResultEvent(callbackId, cancelCode, "", null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookHelper", "share: error");
                activity.dispatchNativeResultEvent(callbackId, errorCode, "", null);
            }
        });
        // The callback is already registered, but returning here sends nothing to callbackId.
        if(!ShareDialog.canShow(ShareLinkContent.class)) {
            Log.d("FacebookHelper", "share: ShareDialog can not show");
            return;
        }
        try {
            shareDialog.show(shareLinkContent);
        } catch (Exception e) {
            Log.w("FacebookHelper", "share: " + e.getMessage());
        }
    }

    /**
     * msg must be JSON with optional "message" and "id"; the id goes into the game request's data
     * field. Unparseable JSON, or a dialog that cannot show, returns without any callback.
     */
    public void invite(String msg, final String callbackId) {
        if(this.activity == null || callbackManager == null) {
            Log.w("FacebookHelper", "mContent is not init");
            return;
        }

        // Check msg
        String message = "";
        String id = "";
        try {
            JSONObject json = new JSONObject(msg);
            if (json.has("message")) {
                message = json.getString("message");
            }
            if (json.has("id")) {
                id = json.getString("id");
            }
        } catch (Exception e) {
            Log.w("FacebookHelper", "invite parse json error");
            return;
        }

        Log.d("FacebookHelper", "invite id: " + id + ", message: " + message);

        GameRequestContent content = new GameRequestContent.Builder()
            .setMessage(message)
            .setData(id)
            .build();
        GameRequestDialog requestDialog = new GameRequestDialog(this.activity);

        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Log.d("FacebookHelper", "invite: success");
                activity.dispatchNativeResultEvent(callbackId, successCode, "", null);
            }

            @Override
            public void onCancel() {
                Log.d("FacebookHelper", "invite: cancel");
                activity.dispatchNativeResultEvent(callbackId, cancelCode, "", null);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FacebookHelper", "invite: error");
                activity.dispatchNativeResultEvent(callbackId, errorCode, "", null);
            }
        });

        if (!requestDialog.canShow(content)) {
            Log.d("FacebookHelper", "invite: GameRequestDialog can not show");
            return;
        }
        try {
            requestDialog.show(content);
        } catch (Exception e) {
            Log.w("FacebookHelper", "invite: " + e.getMessage());
        }
    }
}
