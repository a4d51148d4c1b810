// Stand-in for the Facebook SDK's CallbackManager: routes activity results by request code to the registered callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CallbackManager {
    private final Map<Integer, Route<?>> routes = new HashMap<>();

    private CallbackManager() {
    }

    /**
     * Used by the other Facebook stand-ins: the callback for results with this request code,
     * replacing any earlier one. On RESULT_OK, successResult makes the success value from the
     * result Intent.
     */
    public <R> void registerCallback(int requestCode, FacebookCallback<R> callback, Function<Intent, R> successResult) {
        routes.put(requestCode, new Route<R>(callback, successResult));
    }

    /**
     * Hands the result to the callback registered for requestCode: RESULT_OK to onSuccess,
     * RESULT_CANCELED to onCancel, any other code to onError. Returns false when no callback is
     * registered for the code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Route<?> route = routes.get(requestCode);
        if (route == null) {
            return false;
        }
        route.deliver(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private static class Route<R> {
        private final FacebookCallback<R> callback;
        private final Function<Intent, R> successResult;

        Route(FacebookCallback<R> callback, Function<Intent, R> successResult) {
            this.callback = callback;
            this.successResult = successResult;
        }

        void deliver(int resultCode, Intent data) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(successResult.apply(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Activity result code " + resultCode));
            }
        }
    }
}
