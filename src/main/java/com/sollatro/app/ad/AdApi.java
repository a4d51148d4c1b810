/*
 * Static entry points for rewarded video ads. The two TT methods forward to the BytedanceAdManager
 * singleton: startShowTTAd begins a load and show, and registerTTAdOnShowCallback stores the
 * callback name for show, error and skip events. The global methods only log or return false.
 */
package com.sollatro.app.ad;

import com.sollatro.app.Logger;

public class AdApi {
    private static final String TAG = "AdApi";

    /**
     * The callback passed here receives only the reward-complete event. Other events go to the
     * name stored by registerTTAdOnShowCallback, so register that first.
     */
    public static void startShowTTAd(String userId, String rewardName, int rewardNum, String token, String onCompleteCallback) {
        BytedanceAdManager.getInstance().startShowAd(userId, rewardName, rewardNum, token, onCompleteCallback);
    }
    public static void registerTTAdOnShowCallback(String onCompleteCallback) {
        Logger.debug(TAG, "register ttad onshow Callback: " + onCompleteCallback);
        BytedanceAdManager.getInstance().setJsCallback(onCompleteCallback);
    }




    public static void initGlobalAdMgr() {

    }

    public static void showGlobalInterAd(String page, int id) {

    }

    public static void hideGlobalInterAd() {

    }

    public static boolean checkGlobalInterAd(String id) {
        return false;
    }

    public static void showGlobalVideoAd(String page, String userId, String rewardName, int rewardNum, String token, String onCompleteCallback) {
        Logger.debug(TAG, "showGlobalVideoAd " + " page:" + page + " userId:" + userId + " rewardName:" + rewardName + " rewardCount:" + rewardNum +
        " adShowToken:" + token + " onCompleteCallback:" + onCompleteCallback);
    }

    public static boolean checkGlobalVideoAd(String id) {
        return false;
    }

    public static void registerGlobalOnShowCallback(String onCompleteCallback) {
        Logger.debug(TAG, "register global onshow Callback: " + onCompleteCallback);
    }
}
