package org.cocos2dx.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollatro.app.TestHttpsServer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** The UniBox payment server on 127.0.0.2:443 (payment.draneza.co.id in the test hosts file). */
public class TestPaymentServer extends TestHttpsServer {

    public TestPaymentServer() throws Exception {
        super("127.0.0.2");
    }

    /** Waits for the widget's post to end on the main looper; returns what it handed on. */
    public static String awaitAnswer() throws InterruptedException {
        // 1500 rounds of 10 ms: about 15 s before failing.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CHttp.onPostExecute()");
            if (!logs.isEmpty()) {
                // The first entry under the tag; a test that posts twice must clear ShadowLog
                // between posts.
                return logs.get(0).msg;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer handed on");
    }

    public static String md5(String source) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(UTF_8));
        // %032x keeps leading zeros, so the hex is always 32 digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
