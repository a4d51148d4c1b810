package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.valvitia.fkqstAndroid.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    @Test
    public void inviteLinkFromTheLinkAndSocialTagsIsSharedShortThenAnswered() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Title, description and image become the st, sd and si parameters of the long link.
        AppActivity.InviteSetSocialConfig("T", "D", "https://img.example/i.png");
        AppActivity.InviteShowActivity("https://game.example/invite?u=1", "onInvite");
        shadowOf(Looper.getMainLooper()).idle();

        // The long link is rebuilt the same way, so the expected short link matches the one the
        // app shared.
        Uri longLink = Uri.parse("https://links.example/").buildUpon()
                .appendQueryParameter("link", "https://game.example/invite?u=1").appendQueryParameter("amv", "0")
                .appendQueryParameter("st", "T").appendQueryParameter("sd", "D")
                .appendQueryParameter("si", "https://img.example/i.png").build();
        Uri shortLink = FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(longLink)
                .setDomainUriPrefix("https://links.example").buildShortDynamicLink(2).getResult().getShortLink();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Enter the domino game and see who's the best domino player! " + shortLink,
                share.getStringExtra(Intent.EXTRA_TEXT));
        // After the share the script is answered once, with "1".
        assertEquals(Arrays.asList("jsb[\"__REGFUN__\"][\"onInvite\"].apply(null,[\"1\"]);"),
                ScriptLog.calls("onInvite"));
    }

    @Test
    public void fcmChannelTokensAndLaunchDataReachTheScript() throws Exception {
        // A token can come at process start, before the activity registers itself.
        ReflectionHelpers.setStaticField(MFirebaseMessagingService.class, "appActivity", null);
        Robolectric.buildService(MFirebaseMessagingService.class).create().get().onNewToken("tok0");
        assertEquals("tok0", AppActivity.getNewToken());

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra("gift", "g1").putExtra("from", "fcm");
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.default_notification_channel_id));
        assertEquals(activity.getString(R.string.default_notification_channel_name), channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        JSONObject data = new JSONObject(AppActivity.GetFcmData());
        // Exactly the two launch extras become FCM data.
        assertEquals(2, data.length());
        assertEquals("g1", data.getString("gift"));
        assertEquals("fcm", data.getString("from"));

        // Cleared so that the next token is stored again.
        MFirebaseMessagingService.fcmToken = null;
        MFirebaseMessagingService service = Robolectric.buildService(MFirebaseMessagingService.class).create().get();
        service.onNewToken("tok1");
        service.onNewToken("tok2");
        shadowOf(Looper.getMainLooper()).idle();
        // Every token reaches the script, in the order it arrived.
        assertEquals(Arrays.asList("jsb[\"__REGFUN__\"][\"OnFcmTokenUpdate\"].apply(null,[\"tok1\"]);",
                "jsb[\"__REGFUN__\"][\"OnFcmTokenUpdate\"].apply(null,[\"tok2\"]);"), ScriptLog.calls("OnFcmTokenUpdate"));
        // Only the first token after a reset is stored; later ones do not replace it.
        assertEquals("tok1", AppActivity.getNewToken());
        // Reset so that other tests start with no token.
        MFirebaseMessagingService.fcmToken = null;
    }
}
