/*
 * Builds Firebase Dynamic Links for the activity: long links locally with social preview tags, and
 * short links through the asynchronous service, which are then offered in the system share sheet.
 * init must run first; it initializes FirebaseApp and loads the preview title, description and
 * image URL from string resources. buildDeepLink relies on those tags, and buildShortDeepLink
 * needs the activity for its listener, the chooser and callJS, through which it reports back under
 * the caller's callbackId.
 */
package com.sollatro.app;

import android.content.Intent;
import android.net.Uri;

import com.valvitia.fkqstAndroid.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import org.json.JSONObject;

public class FirebaseHelper {
    private static FirebaseHelper instance;
    /**
     * Null until setSocialMetaTags runs; init sets it, and later calls replace the tags for links
     * built afterwards.
     */
    private DynamicLink.SocialMetaTagParameters socialMetaTagParameters = null;
    public AppActivity activity = null;
    private String defaultDomainUriPrefix = "https://links.example";
    private String shortLinkDomain = "https://links.example";
    private String shareTitle = "";

    static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        FirebaseApp.initializeApp(this.activity);
        setSocialMetaTags(this.activity.getString(R.string.firebase_social_title), this.activity.getString(R.string.firebase_social_desc), this.activity.getString(R.string.firebase_social_pic));
    }

    public void setSocialMetaTags(String title, String desc, String imgUrl) {
        socialMetaTagParameters = new DynamicLink.SocialMetaTagParameters.Builder()
                .setDescription(desc)
                .setTitle(title)
                .setImageUrl(Uri.parse(imgUrl))
                .build();
    }

    /**
     * Synchronous and offline: assembles the long link from the domain prefix, the social tags,
     * the minimum Android app version code and the wrapped deep link, and returns its URI.
     */
    public Uri buildDeepLink(Uri deepLink, int minimumVersion) {
        String domainUriPrefix = defaultDomainUriPrefix;
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(domainUriPrefix)
                .setSocialMetaTagParameters(socialMetaTagParameters)
                .setAndroidParameters(
                    new DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(minimumVersion)
                        .build()
                )
                .setLink(deepLink)
                .buildDynamicLink();
        Logger.debug("FirebaseHelper", "getDynamicLink buildDeepLink: " + dynamicLink.getUri());
        return dynamicLink.getUri();
    }

    /**
     * Asynchronous. On success it opens the share chooser and then passes the JSON string "1" to
     * callJS; on failure it passes the exception text as a JSON string.
     */
    public void buildShortDeepLink(Uri deepLink, final String callbackId) {

        Logger.debug("FirebaseHelper", "buildShortDeepLink deepLink : " + deepLink.toString());

        // setLongLink takes a full long dynamic link, such as one returned by buildDeepLink, and
        // the service shortens it.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(deepLink)
                .setDomainUriPrefix(shortLinkDomain)
                .buildShortDynamicLink(2)
                .addOnCompleteListener(this.activity, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri createdShortLink = task.getResult().getShortLink();
                            Logger.debug("FirebaseHelper", "getDynamicLink createLink success:" + createdShortLink.toString());
                            shareLink(createdShortLink.toString());
                            // callJS takes JSON text, hence the quoted "1" here and
                            // JSONObject.quote on the error. The chooser opens before this call,
                            // so "1" means the share sheet was offered, not that anything was
                            // shared.
                            activity.callJS(callbackId, "\"1\"");
                        } else {
                            Logger.error("FirebaseHelper", "getDynamicLink onComplete-error! Msg:" + task.getException().toString());
                            activity.callJS(callbackId, JSONObject.quote(task.getException().toString()));
                        }
                    }
                });
    }

    /**
     * Uses "Invite Friend" as subject and chooser title when no share title is set; the message
     * body is fixed text with the short link appended.
     */
    private void shareLink(String shortLink) {
        String title = shareTitle;
        if(title == "") {
            title = "Invite Friend";
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT , "Enter the domino game and see who's the best domino player! " + shortLink);
        activity.startActivity(Intent.createChooser(shareIntent, title));
    }
}
