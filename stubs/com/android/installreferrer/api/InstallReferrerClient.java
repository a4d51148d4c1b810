// Stand-in for the Play Install Referrer library's InstallReferrerClient: asks the Play Store how the app was installed.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    // The install details the Play Store holds for this app; none until a test gives them.
    private static String referrer = "";
    private static long referrerClickTimestampSeconds;
    private static long installBeginTimestampSeconds;

    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only: sets the install details the Play Store answers, as a referrer string and
     * the click and install-begin times in seconds.
     */
    public static synchronized void setTestInstallReferrer(String installReferrer, long clickTimestampSeconds,
            long installBeginSeconds) {
        referrer = installReferrer;
        referrerClickTimestampSeconds = clickTimestampSeconds;
        installBeginTimestampSeconds = installBeginSeconds;
    }

    /** Answers OK on the main thread when the Play Store is installed, else SERVICE_UNAVAILABLE. */
    public void startConnection(final InstallReferrerStateListener listener) {
        int response;
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            response = InstallReferrerResponse.OK;
        } catch (PackageManager.NameNotFoundException e) {
            response = InstallReferrerResponse.SERVICE_UNAVAILABLE;
        }
        final int answer = response;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(answer));
    }

    /** No service is bound here, so there is nothing to release. */
    public void endConnection() {
    }

    /**
     * Answers without startConnection, unlike the real client, which throws IllegalStateException
     * when not connected.
     */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        synchronized (InstallReferrerClient.class) {
            return new ReferrerDetails(referrer, referrerClickTimestampSeconds, installBeginTimestampSeconds);
        }
    }
}
