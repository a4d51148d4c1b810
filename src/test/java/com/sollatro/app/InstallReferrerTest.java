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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

// With Conscrypt as first provider, the JDK's TLS (the server's) fails to set up its groups.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private static final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private static HttpsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The report server: ads.example is 127.0.0.3 in the test JVM's hosts file. */
    @BeforeClass
    public static void startReportServer() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(InstallReferrerTest.class.getResourceAsStream("/tls/server.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.3", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopReportServer() {
        server.stop(0);
    }

    @Before
    public void installPlayServices() {
        // Without it there is no advertising id and the app drops the report.
        install("com.google.android.gms", 1);
    }

    @After
    public void endReporter() {
        // It polls for a user id forever; cancel interrupts its sleep and ends it.
        ReferrerReporter.getInstance().cancel(true);
        ReflectionHelpers.setStaticField(ReferrerReporter.class, "instance", null);
        InstallReferrerClient.setTestInstallReferrer("", 0, 0);
        reports.clear();
    }

    @Test
    public void installBroadcastPostsFirstReportAndReachesAdjust() throws Exception {
        // Too old for the referrer API: the broadcast's extra is used.
        install("com.android.vending", 80837299);
        Uri report = broadcast("utm_source=news&utm_medium=cpc");
        assertEquals("utm_source=news&utm_medium=cpc", report.getQueryParameter("referer"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), report.getQueryParameter("aid"));
        assertEquals("1.0", report.getQueryParameter("app_version"));
        assertEquals(Build.VERSION.RELEASE, report.getQueryParameter("os_version"));
        assertEquals(Build.MODEL, report.getQueryParameter("model"));
        assertEquals("1", report.getQueryParameter("step"));
        assertEquals("false", report.getQueryParameter("new_ways"));
        assertEquals("", report.getQueryParameter("user_id"));
        assertEquals("utm_source=news&utm_medium=cpc", AdjustReferrerReceiver.getLastReferrer());
    }

    @Test
    public void newPlayStoreReportsTheReferrerApiAnswer() throws Exception {
        install("com.android.vending", 80837300);
        InstallReferrerClient.setTestInstallReferrer("utm_source=api", 11, 22);
        Uri report = broadcast("utm_source=news");
        assertEquals("utm_source=api&referrerClickTimestampSeconds=11&installBeginTimestampSeconds=22",
                report.getQueryParameter("referer"));
        assertEquals("true", report.getQueryParameter("new_ways"));
        assertEquals("utm_source=news", AdjustReferrerReceiver.getLastReferrer());
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Uri broadcast(String referrer) throws InterruptedException {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        String body = reports.poll(5, TimeUnit.SECONDS);
        assertNotNull(body);
        return Uri.parse("?" + body);
    }
}
