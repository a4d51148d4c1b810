/*
 * Reads how the app was installed and hands the referrer to ReferrerReporter and to Adjust's own
 * referrer receiver. onReceive stores the context and broadcast, then picks a source by the
 * installed Play Store version code: older versions use the "referrer" extra of the broadcast,
 * newer ones query the Install Referrer API. On a successful connection the referrer is fetched,
 * the click and install-begin timestamps are appended, and the connection is ended. A dropped
 * service connection makes a new client and connects again.
 */
package com.sollatro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class InstallRefererReceiver extends BroadcastReceiver {

    /**
     * Replaced by each connectReferrerClient call; the listener callbacks and fetchInstallReferrer
     * use whichever client is current.
     */
    private InstallReferrerClient referrerClient;
    /**
     * Context and intent are kept from onReceive for the later asynchronous callbacks and for
     * forwarding the broadcast to Adjust.
     */
    private Context context;
    private Intent intent;

    private InstallReferrerStateListener referrerStateListener = new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
            Log.d("InstallRefererReceiver","onInstallReferrerSetupFinished code : " + responseCode);
            // Only OK goes on to fetch; SERVICE_UNAVAILABLE, FEATURE_NOT_SUPPORTED and any other
            // code just log and stop.
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // 连接成功
                    Log.d("InstallRefererReceiver","connect google play succeed!");
                    fetchInstallReferrer();
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    Log.d("InstallRefererReceiver","InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    // API不可用
                    Log.d("InstallRefererReceiver","connect google play fail : API not available on the current Play Store app!");
                    break;
            }
        }

        @Override
        public void onInstallReferrerServiceDisconnected() {
            Log.d("InstallRefererReceiver","onInstallReferrerServiceDisconnected");
            // Reconnects each time the service disconnects, with no limit on retries. The old
            // client is ended first so its binding does not stay open.
            referrerClient.endConnection();
            connectReferrerClient();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("InstallRefererReceiver", "onReceive");
        try {
            // Receives the context as a parameter because the fields are set only after this call.
            // It returns -1 when the Play Store package is not found, which is below the threshold
            // and so takes the legacy path.
            int versionCode = getGooglePlayVersionCode(context);
            this.context = context;
            this.intent = intent;

            if(versionCode < 80837300) {
                Log.d("InstallRefererReceiver", "get old source data");
                readLegacyReferrer();
            }else{
                connectReferrerClient();
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("InstallRefererReceiver",e.toString());
        }
    }

    /**
     * Nothing is sent when the broadcast has no extras; a bundle without "referrer" sends null.
     */
    private void readLegacyReferrer(){
        Log.i("InstallRefererReceiver", "getInstallReferrerData");
        Bundle extras = intent.getExtras();
        if(extras != null){
            String referrer = extras.getString("referrer");
            sendReferrerToServer(referrer,false);
        }
    }

    private int getGooglePlayVersionCode(Context context){
        Log.i("InstallRefererReceiver", "getGooglePlayVersionCode");
        int version = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
            version = packageInfo.versionCode;
        }catch (Exception e){
           e.printStackTrace();
        }
        return version;
    }

    private void connectReferrerClient(){
        Log.d("InstallRefererReceiver","getConnect!");
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(referrerStateListener);
    }

    /**
     * Runs only from the OK setup callback, because getInstallReferrer needs a connected client.
     */
    private void fetchInstallReferrer() {
        Log.d("InstallRefererReceiver","getMessage");
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrer = response.getInstallReferrer();
            // referrer string conatains encoded referrer tracking info
            referrer += "&referrerClickTimestampSeconds=" + response.getReferrerClickTimestampSeconds();
            // Both timestamps are added as extra parameters, so the string sent holds the referrer
            // plus both times in seconds.
            referrer += "&installBeginTimestampSeconds=" + response.getInstallBeginTimestampSeconds();
            sendReferrerToServer(referrer, true);
        }catch (RemoteException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the connection whether or not the read succeeded, so each client is used for a
            // single read.
            referrerClient.endConnection();
        }
    }

    /**
     * newWays is true for the Install Referrer API result and false for the legacy broadcast
     * extra.
     */
    private void sendReferrerToServer(String referrer,final boolean newWays){
        Log.d("InstallRefererReceiver","sendRefToServer referrer: " + referrer);

        try {

            ReferrerReporter instance = ReferrerReporter.getInstance();
            // Context is set and the reporter is started only on the first use. Later calls just
            // update the referrer and the flag on the already-running reporter. It polls for a
            // user id for a long time, so it runs on the thread pool, not on AsyncTask's shared
            // serial queue, where it would hold back every later task.
            if(!instance.getInitialized()){
                instance.setContext(context);
                instance.setReferer(referrer);
                instance.setNewWays(newWays);
                instance.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                instance.setNewWays(newWays);
                instance.setReferer(referrer);
            }


            // The original broadcast is also passed to Adjust's receiver, on both the legacy path
            // and the API path.
            new AdjustReferrerReceiver().onReceive(context,intent);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.d("InstallRefererReceiver",ex.toString());
        }
    }

}
