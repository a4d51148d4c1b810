/*
 * On each broadcast it receives, asks AppActivity for the connection status; the intent itself is
 * never read.
 */
package com.sollatro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //网络连接变化的时候，返回网络连接
        AppActivity.getConnectStatus();
    }
}
