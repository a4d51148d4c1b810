// Stand-in for the Bytedance ad SDK's TTAdManager: hands out the ad loader.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdManager {

    TTAdManager() {
    }

    /**
     * Makes a loader whose reward-video load answers on the main looper: an error before
     * TTAdSdk.init, else one plain ad made from the slot.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
                final boolean ready = TTAdSdk.isInitialized();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ready) {
                            listener.onError(-1, "TTAdSdk.init has not been called");
                            return;
                        }
                        listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                        listener.onRewardVideoCached();
                    }
                });
            }
        };
    }
}
