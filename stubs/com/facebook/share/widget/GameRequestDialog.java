// Stand-in for the Facebook SDK's GameRequestDialog: starts the game request screen for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.function.Function;

public class GameRequestDialog {
    /** Action of the Intent that starts the game request screen. */
    public static final String ACTION_GAME_REQUEST = "com.facebook.stub.GAME_REQUEST";
    /** Request code the game request screen is started with. */
    public static final int REQUEST_CODE = 0xFB03;
    /** Extra of the start Intent: the request's message. */
    public static final String EXTRA_MESSAGE = "message";
    /** Extra of the start Intent: the request's data. */
    public static final String EXTRA_DATA = "data";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /** On a RESULT_OK game request result the callback gets a GameRequestDialog.Result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new Function<Intent, Result>() {
            @Override
            public Result apply(Intent data) {
                // Carries no request id or recipients, unlike the real result.
                return new Result();
            }
        });
    }

    /** Every game request can be shown: the game request screen is started with an Intent. */
    public boolean canShow(GameRequestContent content) {
        return true;
    }

    /** Starts the game request screen; its answer comes back through the activity's onActivityResult. */
    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST);
        intent.putExtra(EXTRA_MESSAGE, content.getMessage());
        intent.putExtra(EXTRA_DATA, content.getData());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The outcome of a successful game request. */
    public static class Result {
        private Result() {
        }
    }
}
