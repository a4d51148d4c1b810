package com.sollatro.app;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String[] STORAGE = {WRITE_EXTERNAL_STORAGE};
    private static final String JS = "jsb[\"__REGFUN__\"][\"";
    private static final String UUID_CALL = JS + "onAfterGetUUid\"].apply(null,[";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** Android hands the user's answer to the activity. */
    private List<String> answer(int code, int... results) {
        // Empty results go with an empty permission list, as Android gives when a request is
        // interrupted.
        controller.get().onRequestPermissionsResult(code, results.length > 0 ? STORAGE : new String[0], results);
        shadowOf(Looper.getMainLooper()).idle();
        return ScriptLog.texts();
    }

    @Test
    public void permissionAnswersReachTheScript() {
        answer(3);
        answer(5);
        // Empty answers for either request code send nothing.
        assertEquals(0, ScriptLog.texts().size());
        answer(3, PERMISSION_DENIED);
        // The list holds everything logged so far: the denial for code 3 calls
        // onRequestPermissionsFail with no arguments, and the grant for code 5 calls
        // onAfterGetUUid with 1.
        assertEquals(Arrays.asList(JS + "onRequestPermissionsFail\"].apply(null,[]);", UUID_CALL + "1]);"),
                answer(5, PERMISSION_GRANTED));
    }

    @Test
    public void deniedUuidPermissionAsksForSettingsOrAgain() {
        answer(5, PERMISSION_DENIED);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // Code 5 denied gives 2 while Android would show no rationale, and 0 once it would; both
        // calls are in the list.
        assertEquals(Arrays.asList(UUID_CALL + "2]);", UUID_CALL + "0]);"), answer(5, PERMISSION_DENIED));
    }

    @Test
    public void savedUuidStaysTheSameAcrossCallsAndRestarts() {
        String uuid = AppActivity.getSavedUuid();
        // 36 characters, the hyphenated text form of a UUID: 32 hex digits and 4 hyphens.
        assertEquals(36, uuid.length());
        assertEquals(uuid, AppActivity.getSavedUuid());
        controller.pause().stop().destroy();
        // A new activity must read back the saved value, not make a new one.
        start();
        assertEquals(uuid, AppActivity.getSavedUuid());
    }

    @Test
    public void storageCheckFollowsTheGrantAndSettingsOpenThisAppsDetails() {
        assertTrue(AppActivity.checkExternalPermission());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // True means the permission is still missing, so granting it turns the check false.
        assertFalse(AppActivity.checkExternalPermission());
        AppActivity.applyExternalPermisson();
        AppActivity.openSettingActivity();
        // Both calls above start this same details screen, so two equal intents are queued.
        String settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.valvitia.fkqstAndroid")).toUri(0);
        assertEquals(settings, shadowOf(app).getNextStartedActivity().toUri(0));
        assertEquals(settings, shadowOf(app).getNextStartedActivity().toUri(0));
    }

    @Test
    public void openMessageOpensTheSmsAppAndTerminalInfoDescribesTheDevice() throws Exception {
        AppActivity.OpenMessage("5551234", "Join me");
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234")).putExtra("sms_body", "Join me");
        // Intents are compared through toUri because Intent does not override equals; the text
        // includes action, data and extras.
        assertEquals(sms.toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));

        JSONObject info = new JSONObject(AppActivity.getTerminalInfo());
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("version"));
    }
}
