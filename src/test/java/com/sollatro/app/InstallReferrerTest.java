package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.cocos2dx.plugin.IAPDranezaPayActivity;
import org.cocos2dx.plugin.TestPaymentServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

// With Conscrypt as first provider, the JDK's TLS (the server's) fails to set up its groups.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    /**
     * Shared by every test in the class; endReporter empties its queue so each test polls only its
     * own report.
     */
    private static TestHttpsServer reports;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The report server: ads.example is 127.0.0.3 in the test JVM's hosts file. */
    @BeforeClass
    public static void startReportServer() throws Exception {
        reports = new TestHttpsServer("127.0.0.3");
    }

    @AfterClass
    public static void stopReportServer() {
        reports.stop();
    }

    @Before
    public void installPlayServices() {
        // The report carries the advertising id it gives.
        install("com.google.android.gms", 1);
    }

    @After
    public void endReporter() {
        // It polls for a user id forever; cancel interrupts its sleep and ends it.
        ReferrerReporter.getInstance().cancel(true);
        // Drops the singleton so the next test's broadcast builds a fresh reporter instead of
        // reusing the cancelled one.
        ReflectionHelpers.setStaticField(ReferrerReporter.class, "instance", null);
        // Clears the API answer so a later test that sets none does not see this test's referrer.
        InstallReferrerClient.setTestInstallReferrer("", 0, 0);
        reports.bodies.clear();
    }

    @Test
    public void installBroadcastPostsFirstReportAndReachesAdjust() throws Exception {
        // Too old for the referrer API: the broadcast's extra is used.
        install("com.android.vending", 80837299);
        // The extra goes out unchanged as referer, still encoded, because it is the broadcast's
        // own text.
        Uri report = broadcast("utm_source=news&utm_medium=cpc");
        assertEquals("utm_source=news&utm_medium=cpc", report.getQueryParameter("referer"));
        // The id from the Play Services package installed in installPlayServices.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), report.getQueryParameter("aid"));
        assertEquals("1.0", report.getQueryParameter("app_version"));
        assertEquals(Build.VERSION.RELEASE, report.getQueryParameter("os_version"));
        assertEquals(Build.MODEL, report.getQueryParameter("model"));
        assertEquals("1", report.getQueryParameter("step"));
        assertEquals("false", report.getQueryParameter("new_ways"));
        // The first report goes out before any user id is known, so user_id is present but empty.
        assertEquals("", report.getQueryParameter("user_id"));
        // Adjust receives the same broadcast and keeps the raw extra.
        assertEquals("utm_source=news&utm_medium=cpc", AdjustReferrerReceiver.getLastReferrer());
    }

    @Test
    public void reportWithoutAdvertisingIdOrReferrerStillGoesOut() throws Exception {
        // Without Play Services there is no advertising id, and aid is sent empty rather than left
        // out.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        install("com.android.vending", 80837299);
        // A null extra becomes an empty referer.
        Uri report = broadcast(null);
        assertEquals("", report.getQueryParameter("aid"));
        assertEquals("", report.getQueryParameter("referer"));
    }

    @Test
    public void newPlayStoreReportsTheReferrerApiAnswer() throws Exception {
        // One above the previous tests' 80837299, and the first version code here for which the
        // API's answer is reported.
        install("com.android.vending", 80837300);
        InstallReferrerClient.setTestInstallReferrer("utm_source=api", 11, 22);
        Uri report = broadcast("utm_source=news");
        // The API's text followed by its two timestamps: 11 for the click and 22 for the install
        // begin.
        assertEquals("utm_source=api&referrerClickTimestampSeconds=11&installBeginTimestampSeconds=22",
                report.getQueryParameter("referer"));
        assertEquals("true", report.getQueryParameter("new_ways"));
        // Adjust still gets the broadcast's extra, not the API's answer.
        assertEquals("utm_source=news", AdjustReferrerReceiver.getLastReferrer());
    }

    @Test
    public void paymentRequestStillGoesOutWhileTheReporterPolls() throws Exception {
        install("com.android.vending", 80837300);
        InstallReferrerClient.setTestInstallReferrer("utm_source=api", 11, 22);
        // After this first report the reporter keeps polling for a user id while the payment runs.
        broadcast("utm_source=news");
        TestPaymentServer payments = new TestPaymentServer();
        try {
            Robolectric.buildActivity(IAPDranezaPayActivity.class, new Intent(app, IAPDranezaPayActivity.class)
                    .putExtra("transactionId", "T7").putExtra("product_type", "1").putExtra("by_merchant", "7")
                    .putExtra("goods_arr", "[{\"goods_num\":1,\"goods_price\":5000,\"goods_name\":\"Gems\"}]")
                    .putExtra("gui", "G1").putExtra("secret_key", "S3")).setup();
            // Allows six seconds, as the payment is sent from another thread.
            assertNotNull(payments.bodies.poll(6, TimeUnit.SECONDS));
            TestPaymentServer.awaitAnswer(); // lets the task end before its server stops
        } finally {
            payments.stop();
        }
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Uri broadcast(String referrer) throws InterruptedException {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Runs the receivers; the report itself is sent off the main looper, so the poll below
        // waits up to five seconds.
        shadowOf(Looper.getMainLooper()).idle();
        String body = reports.bodies.poll(5, TimeUnit.SECONDS);
        assertNotNull(body);
        // The body is form-encoded, so parsing it as a query string lets getQueryParameter read
        // and decode each field.
        return Uri.parse("?" + body);
    }
}
