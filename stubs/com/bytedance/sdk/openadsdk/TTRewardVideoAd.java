// Stand-in for the Bytedance ad SDK's TTRewardVideoAd: one plain rewarded video made from an ad slot.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * A plain rewarded video (type 0). Showing it plays it through at once and grants the slot's
 * reward.
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener interactionListener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    /** 0: a plain rewarded video (not a playable one). */
    public int getRewardVideoAdType() {
        return 0;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    /** Kept only: a plain video offers no app download, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /** Plays the video at once on the calling thread: shown, completed, reward verified, closed. */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (interactionListener == null) {
            return;
        }
        // The real SDK calls these later while the ad plays; here all come before this returns.
        interactionListener.onAdShow();
        interactionListener.onVideoComplete();
        interactionListener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
        interactionListener.onAdClose();
    }

    /** Told what happens while the ad plays. */
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
