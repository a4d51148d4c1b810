// Stand-in for the Facebook SDK's ShareDialog: starts the share screen for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.function.Function;

public class ShareDialog {
    /** Action of the Intent that starts the share screen. */
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    /** Request code the share screen is started with. */
    public static final int REQUEST_CODE = 0xFB02;
    /** Extra of the start Intent: the link to share (a String). */
    public static final String EXTRA_CONTENT_URL = "content_url";
    /** Extra of the start Intent: the quote, when one was set. */
    public static final String EXTRA_QUOTE = "quote";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** On a RESULT_OK share result the callback gets a Sharer.Result. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new Function<Intent, Sharer.Result>() {
            @Override
            public Sharer.Result apply(Intent data) {
                // Empty result; the real Sharer.Result carries the post id.
                return new Sharer.Result();
            }
        });
    }

    /** Every content kind can be shown: the share screen is started with an Intent. */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    /** Starts the share screen; its answer comes back through the activity's onActivityResult. */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
