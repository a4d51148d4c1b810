package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    @Test
    public void savedInfoIsFoundAndReadBackByName() {
        // The static calls below need a started activity; files are kept in its files dir.
        File dir = start().get().getFilesDir();
        String data = "{\"name\":\"Zoë\"}";
        String path = AppActivity.saveInfoToLocalFile(data, "player.json");
        assertEquals(new File(dir, "player.json").getPath(), path);
        assertEquals(path, AppActivity.getLoaclFilePath("player.json"));
        assertEquals(data, AppActivity.getLocalFileData("player.json"));
        // An empty name gives null from writing, path lookup and reading alike.
        assertNull(AppActivity.saveInfoToLocalFile(data, ""));
        assertNull(AppActivity.getLoaclFilePath(""));
        assertNull(AppActivity.getLocalFileData(""));
    }

    @Test
    public void eventDataDecodeUndoesEncode() {
        // Non-ASCII text, escaped quotes and a newline must all survive the round trip.
        String data = "{\"msg\":\"Zoë \\\"hi\\\"\n\"}";
        String encoded = AppActivity.eventDataEncode(data);
        assertNotEquals(data, encoded);
        assertEquals(data, AppActivity.eventDataDecode(encoded));
        // A null result would join as "null", so this checks that each of the four returns "" for
        // empty or null input.
        assertEquals("", AppActivity.eventDataEncode("") + AppActivity.eventDataEncode(null)
                + AppActivity.eventDataDecode("") + AppActivity.eventDataDecode(null));
    }

    @Test
    public void vibrateAndCopyReachTheDevice() {
        start();
        AppActivity.vibrate(300);
        assertEquals(300, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        AppActivity.copyStrToClip("Code 42");
        // The clipboard is set through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Code 42", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void webPagesOpenAndTheMarketFallsBackToTheWebPage() {
        start();
        String page = "https://example.com/game";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        // An empty URL starts nothing.
        AppActivity.openWebView("");
        assertNull(shadowOf(app).getNextStartedActivity());
        AppActivity.openWebView(page);
        // Intent has no value equality, so both are compared in their Uri form.
        assertEquals(web.toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));

        String market = "market://details?id=com.valvitia.fkqstAndroid";
        // With no market app installed the web page opens.
        AppActivity.openAppMarket(market, page);
        assertEquals(web.toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));
        // Once some package resolves the market Uri, it opens through a chooser instead of the web
        // page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)),
                ShadowResolveInfo.newResolveInfo("Store", "com.android.vending", "Store"));
        AppActivity.openAppMarket(market, page);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse(market), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    @Test
    public void versionComesFromThePackage() {
        start();
        assertEquals("1.0", AppActivity.getVersionName());
        assertEquals(1, AppActivity.getVersionCode());
    }

    @Test
    public void advertisingIdIsKeptWithPlayServicesAndEmptyWithout() {
        start();
        // Without the Play services package the id is empty.
        assertEquals("", AppActivity.getAdvertisingId());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        String id = AppActivity.getAdvertisingId();
        assertNotEquals("", id);
        // A second call returns the same id.
        assertEquals(id, AppActivity.getAdvertisingId());
    }

    @Test
    public void destroyAddsTheSessionLengthToTheTotal() {
        SharedPreferences prefs = app.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        prefs.edit().putLong("session_total_ms", 1000).commit();
        ActivityController<AppActivity> controller = start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        controller.pause().stop().destroy();
        // Frames may add a few ms.
        assertEquals(6, prefs.getLong("session_total_ms", 0) / 1000);
    }
}
