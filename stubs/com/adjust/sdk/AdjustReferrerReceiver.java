// Stand-in for the Adjust SDK's AdjustReferrerReceiver: keeps the install referrer from the broadcast.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the "referrer" extra of the install broadcast; there is no server to send it to. */
public class AdjustReferrerReceiver extends BroadcastReceiver {
    private static String lastReferrer = null;

    public AdjustReferrerReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        lastReferrer = intent.getStringExtra("referrer");
    }

    /** For tests only: the referrer of the last broadcast received (null before any). */
    public static String getLastReferrer() {
        return lastReferrer;
    }
}
