package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Login state lasts beyond a single test, so each test starts logged out.
        LoginManager.getInstance().logOut();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Answers the screen the app started for a result, as Android does. */
    private Intent answer(String action, int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checking the action makes a wrong screen fail here rather than in a later assertion.
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /** The script text of the event, with its result code and Base64 data. */
    private static boolean answered(String event, int result, String data) {
        shadowOf(Looper.getMainLooper()).idle();
        // Event data travels Base64-encoded on one line.
        String code = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
        for (String text : ScriptLog.texts()) {
            // The event JSON sits inside a script string, so its quotes appear escaped.
            if (text.contains("EventCustom(\"" + event + "\"") && text.contains("\\\"result\\\": " + result + ",")
                    && text.contains("\\\"data\\\": \\\"" + code + "\\\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginSignsInForProfileAndFriendsUntilLogout() {
        AppActivity.login("fbLogin");
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "tk").putExtra(LoginManager.EXTRA_USER_ID, "42"));
        // Result codes: 0 for success, 1 for cancel, 2 for error.
        assertTrue(answered("fbLogin", 0, ""));
        assertTrue(AppActivity.isLoggedIn());

        AppActivity.getMeProfiles("fbMe");
        AppActivity.getFriendProfiles("fbFriends");
        // The profile has no picture: its JSON is answered as it came
        assertTrue(answered("fbMe", 0, "{\"id\":\"42\"}"));
        assertTrue(answered("fbFriends", 0, "[]"));

        AppActivity.logout();
        assertFalse(AppActivity.isLoggedIn());
        AppActivity.getMeProfiles("fbMeOut");
        // Once logged out, a profile request answers 2 without starting anything.
        assertTrue(answered("fbMeOut", 2, ""));
    }

    @Test
    public void loginCancelAnswersOneAndErrorTwo() {
        AppActivity.login("fbCancel");
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
        AppActivity.login("fbError");
        // A result code other than OK or CANCELED is treated as an error.
        answer(LoginManager.ACTION_LOGIN, Activity.RESULT_FIRST_USER, null);
        assertTrue(answered("fbCancel", 1, ""));
        assertTrue(answered("fbError", 2, ""));
        assertFalse(AppActivity.isLoggedIn());
    }

    @Test
    public void shareAndInviteShowTheirDialogsAndReportTheAnswer() {
        AppActivity.share("not json", "fbBad");
        AppActivity.invite("not json", "fbBad");
        // Data that is not JSON shows no dialog and sends the script no answer.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        AppActivity.share("{\"link\":\"https://game.example/s\",\"quote\":\"Q\"}", "fbShare");
        Intent shown = answer(ShareDialog.ACTION_SHARE, Activity.RESULT_OK, new Intent());
        assertEquals("https://game.example/s", shown.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
        assertEquals("Q", shown.getStringExtra(ShareDialog.EXTRA_QUOTE));
        AppActivity.invite("{\"message\":\"M\",\"id\":\"7\"}", "fbInvite");
        // A cancelled game request answers 1, the same as a cancelled login.
        shown = answer(GameRequestDialog.ACTION_GAME_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("M", shown.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        assertEquals("7", shown.getStringExtra(GameRequestDialog.EXTRA_DATA));

        assertTrue(answered("fbShare", 0, ""));
        assertTrue(answered("fbInvite", 1, ""));
        assertFalse(ScriptLog.texts().toString().contains("fbBad"));
    }

    @Test
    public void facebookPageOpensInTheAppWhenInstalledElseOnTheWeb() {
        // Without the app's package installed, the page opens at its web URL; once it is
        // installed, it opens by page id.
        AppActivity.openFaceBookApp("https://facebook.example/p", "123");
        assertEquals("https://facebook.example/p", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        AppActivity.openFaceBookApp("https://facebook.example/p", "123");
        assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
