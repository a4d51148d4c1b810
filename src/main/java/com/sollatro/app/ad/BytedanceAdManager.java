/*
 * Loads rewarded video ads through the Bytedance ad SDK and reports each outcome to script
 * callbacks through AppActivity.callJS. init must run first with the activity, because the stored
 * context is used for the SDK, for showing the ad and for the callJS cast. startShowAd stores the
 * show token and starts an asynchronous load. When the ad arrives, the listeners are attached and
 * the ad is shown at once on the UI thread. Each event sends a JSON envelope of code, token and
 * data: 0 for shown and for reward complete, 101 load error, 102 play error, 103 skip, and 104
 * when starting the load fails.
 */
package com.sollatro.app.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;

import org.json.JSONObject;

public class BytedanceAdManager {
    /**
     * Created lazily by getInstance; startShowAd always loads through this shared object.
     */
    private static BytedanceAdManager instance = null;
    private TTAdNative adNative = null;
    private TTRewardVideoAd rewardVideoAd = null;
    /**
     * Static, like sdkInitialized, so one init serves every instance; getAppName, showLoadedAd and
     * callJs all read it.
     */
    private static Context appContext = null;
    private static boolean sdkInitialized = false;
    private boolean expressMode = false;//是否使用adsdk提供的模板广告
    private boolean rewardVideoCached = false;
    /**
     * Holds the callback name for show, load error, play error and skip events.
     */
    private String jsCallback = "";
    /**
     * Listeners read this when an event fires, so a newer startShowAd call changes the token
     * reported for an earlier ad's events.
     */
    private String adShowToken = "";

    /**
     * Set on the first onDownloadActive after idle, so the in-progress message is logged once;
     * onIdle clears it.
     */
    private boolean downloadActive = false;


    public static BytedanceAdManager getInstance() {
        if(instance == null) {
            instance = new BytedanceAdManager();
            return instance;
        }
        return instance;
    }

    public BytedanceAdManager() {

    }

    /**
     * Returns at once after an earlier successful call. If TTAdSdk.init or createAdNative throws,
     * the flag stays false and the next call tries again.
     */
    public void init(Context context) {
        try {
            if(sdkInitialized) return;
            // Must be set before buildConfig runs, because getAppName reads it for the app label.
            appContext = context;
            TTAdSdk.init(context, buildConfig(context));
            adNative = TTAdSdk.getAdManager().createAdNative(context);

            sdkInitialized = true;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private TTAdConfig buildConfig(Context context) {
        boolean canInDebug = AppActivity.isApkInDebug();
        String appName = getAppName();
        Logger.debug("BytedanceTTAdManager", "app name: " + appName);
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName)
                .titleBarTheme(1)
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(canInDebug) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType() //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .needClearTaskReset()
                .build();
    }

    /**
     * With no callback name nothing loads and no script callback fires, not even an error code.
     * Needs init to have created adNative; otherwise the call throws and startShowAd reports code
     * 104.
     */
    private void loadRewardVideoAd(String userId, String rewardName, int rewardNum, String adShowToken, String onCompleteCallback) {

        if(onCompleteCallback == null || onCompleteCallback.isEmpty()) {
            Logger.error("BytedanceTTAdManager", "loadAdd onCompleteCallback invalid");
            return;
        }

        expressMode = true;

        AdSlot adSlot = null;
        if(expressMode) {
             adSlot = new AdSlot.Builder()
                     .setCodeId("945595699") //广告位id
                    .setSupportDeepLink(true)
                    .setRewardName(rewardName) //奖励名称
                    .setRewardAmount(rewardNum)  //奖励的数量
                    .setExpressViewAcceptedSize(500,500)
                    .setUserID(userId) //用户id
                    .setMediaExtra(adShowToken) //附加参数
                    .setOrientation(1) //必填参数，期望视频的播放方向：竖屏
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId("945595699") //广告位id
                    .setSupportDeepLink(true)
                    .setRewardName(rewardName) //奖励名称
                    .setRewardAmount(rewardNum)  //奖励的数量
                    .setUserID(userId) //用户id
                    .setMediaExtra(adShowToken) //附加参数
                    .setOrientation(1) //必填参数，期望视频的播放方向：竖屏
                    .build();
        }
        //请求广告，调用激励视频广告异步请求接口
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() { //广告类型监听器
            // A load failure sends code 101 to jsCallback, with the SDK error code and message in
            // msg; the per-call completion callback is not called.
            @Override
            public void onError(int code, String message) {
                try {
                    Logger.error("BytedanceTTAdManager", "Callback --> onError: " + code + ", " + message);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "video");
                    jsonObject.put("name", "csj");
                    jsonObject.put("page", "");
                    jsonObject.put("adId", "945595699");
                    jsonObject.put("msg", "load on error. code=" + code + "&msg=" + message);
                    callJs(jsCallback, 101,  BytedanceAdManager.this.adShowToken, jsonObject.toString());//go on play
                } catch (Exception e) {
                    Logger.error("BytedanceTTAdManager", "on skip ad excepiton:" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.debug("BytedanceTTAdManager", "Callback --> onRewardVideoAdLoad");
                Logger.debug("BytedanceTTAdManager", "rewardVideoAd loaded "+
                        "广告类型："+describeRewardType(ad.getRewardVideoAdType())
                );

                rewardVideoCached = false;
                rewardVideoAd =ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    // Sends code 0 to jsCallback when the ad appears; adId goes out empty here,
                    // unlike the other events.
                    @Override
                    public void onAdShow() {
                        try {
                            Logger.debug("BytedanceTTAdManager", "Callback --> rewardVideoAd onAdShow");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "video");
                            jsonObject.put("name", "csj");
                            jsonObject.put("page", "");
                            jsonObject.put("adId", "");
                            jsonObject.put("msg", "on show succeed");
                            callJs(jsCallback, 0,  BytedanceAdManager.this.adShowToken, jsonObject.toString());//go on play
                        } catch (Exception e) {
                            Logger.error("BytedanceTTAdManager", "on ad show exception:" + e.getMessage() );
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //do nothing
                        Logger.debug("BytedanceTTAdManager", "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        //do nothing
                        Logger.debug("BytedanceTTAdManager", "Callback --> rewardVideoAd close");
                    }

                    // The only event sent to the per-call onCompleteCallback, with code 0. If
                    // building the message throws, the exception is dropped and no reward message
                    // goes out.
                    @Override
                    public void onVideoComplete() {
                        try {
                            Logger.debug("BytedanceTTAdManager", "Callback --> rewardVideoAd complete");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "video");
                            jsonObject.put("name", "csj");
                            jsonObject.put("page", "");
                            jsonObject.put("adId", "945595699");
                            jsonObject.put("msg", "on reward succeed");
                            //通知应用发放奖励
                            callJs(onCompleteCallback, 0,  BytedanceAdManager.this.adShowToken, jsonObject.toString());//go on play
                        } catch (Exception e) {
                        }
                    }

                    // A play error sends code 102 to jsCallback.
                    @Override
                    public void onVideoError() {
                        try {
                            Logger.error("BytedanceTTAdManager", "Callback --> rewardVideoAd error");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "video");
                            jsonObject.put("name", "csj");
                            jsonObject.put("page", "");
                            jsonObject.put("adId", "945595699");
                            jsonObject.put("msg", "on ad play error");
                            callJs(jsCallback, 102,  BytedanceAdManager.this.adShowToken, jsonObject.toString());//go on play
                        } catch (Exception e) {
                            Logger.error("BytedanceTTAdManager", "on skip ad excepiton:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // Reward verification is only logged; the reward message comes from
                    // onVideoComplete.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        String msg = "verify:"+rewardVerify+" amount:"+rewardAmount+" name:"+rewardName;
                        Logger.debug("BytedanceTTAdManager", "Callback --> " + msg);

                    }

                    // A skip sends code 103 to jsCallback.
                    @Override
                    public void onSkippedVideo() {
                        try {
                            Logger.debug("BytedanceTTAdManager", "Callback --> rewardVideoAd has onSkippedVideo");
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "video");
                            jsonObject.put("name", "csj");
                            jsonObject.put("page", "");
                            jsonObject.put("adId", "945595699");
                            jsonObject.put("msg", "on ad skip");
                            callJs(jsCallback, 103,  BytedanceAdManager.this.adShowToken, jsonObject.toString());//go on play
                        } catch (Exception e) {
                            Logger.error("BytedanceTTAdManager", "on skip ad excepiton:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
                // The download listener only logs progress; downloadActive limits the in-progress
                // message to once per active spell.
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        downloadActive=false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.debug("DML","onDownloadActive==totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                       if (!downloadActive) {
                            downloadActive=true;
                           Logger.debug("BytedanceTTAdManager", "下载中，点击下载区域暂停");
                      }

                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.debug("DML","onDownloadPaused==="+"totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                        Logger.debug("BytedanceTTAdManager", "下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.debug("DML","onDownloadFailed=="+"totalBytes="+totalBytes+",currBytes="+currBytes+",fileName="+fileName+",appName="+appName);
                        Logger.debug("BytedanceTTAdManager", "下载失败，点击下载区域重新下载");
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Logger.debug("DML","onDownloadFinished=="+"totalBytes="+totalBytes+",fileName="+fileName+",appName="+appName);
                        Logger.debug("BytedanceTTAdManager", "下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.debug("DML","onInstalled=="+",fileName="+fileName+",appName="+appName);
                        Logger.debug("BytedanceTTAdManager", "安装完成，点击下载区域打开");
                    }
                });

                // The listeners are attached above before this call, so the show and reward events
                // reach them.
                showLoadedAd();
            }

            @Override
            public void onRewardVideoCached() {
                Logger.debug("BytedanceTTAdManager", "Callback --> onRewardVideoCached");
                rewardVideoCached = true;
            }
        });
    }

    /**
     * Posts to the UI thread of AppActivity.getContext() but shows on appContext, so both must be
     * a live activity. rewardVideoAd is cleared after showing, so a loaded ad is shown at most
     * once, and a later run only logs a warning.
     */
    private void showLoadedAd() {
        try {
            AppActivity.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("BytedanceTTAdManager", "ad start playing.");
                    try {

                        if(rewardVideoAd!=null) {
                            rewardVideoAd.showRewardVideoAd((Activity)appContext, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                            rewardVideoAd=null;
                        } else {
                            Logger.warn("BytedanceTTAdManager", "请先加载广告");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            Logger.error("BytedanceTTAdManager", "showAd exception: " + ex.toString());
        }
    }
    /**
     * Maps reward types 0, 1 and 2 to log labels for a normal rewarded video, a playable rewarded
     * video and a pure playable; any other value gets an unknown label.
     */
    private String describeRewardType(int type) {
        switch(type) {
            case 0:
                return "普通激励视频，type="+type;
            case 1:
                return "Playable激励视频，type="+type;
            case 2:
                return "纯Playable，type="+type;
        }
        return "未知类型+type="+type;
    }

    /**
     * Wraps the values as code, token and data, where data holds the event JSON as a string, not a
     * nested object. appContext must be an AppActivity, or the cast fails and the exception is
     * only printed. Example: a skip sends code 103 with the current token.
     */
    private static void callJs(String callback, int code, String token, String data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code",code);
            jsonObject.put("token",token);
            jsonObject.put("data",data);
            ((AppActivity)appContext).callJS(callback, jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the application label through the package manager and needs appContext already set. If
     * the lookup fails, it returns the default text app name.
     */
    private String getAppName() {
        String appName = "app name";
        try {
            PackageManager packageManager = appContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    appContext.getPackageName(),
                    0
            );
            appName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appName;
    }

    /**
     * Stores the token before loading, so every event of this show carries it. An exception while
     * starting the load sends code 104 to jsCallback; a load that fails later arrives as 101.
     */
    public void startShowAd(String userId, String rewardName, int rewardNum, String adShowToken, String onCompleteCallback) {
        Logger.debug("BytedanceTTAdManager", "startShowAd " + " userId:" + userId + " rewardName:" + rewardName + " rewardCount:" + rewardNum +
                " adShowToken:" + adShowToken + " onCompleteCallback:" + onCompleteCallback);
        try {
            this.adShowToken = adShowToken;//reset token
            // Calls through the shared instance rather than this object, while the token above is
            // stored on this object.
            instance.loadRewardVideoAd(userId, rewardName, rewardNum, adShowToken, onCompleteCallback);
        } catch (Exception ex) {
            Logger.error("BytedanceTTAdManager", "startShowAd exception: " + ex.toString());
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "video");
                jsonObject.put("name", "csj");
                jsonObject.put("page", "");
                jsonObject.put("adId", "945595699");
                jsonObject.put("msg", "on call load add exception");
                callJs(jsCallback, 104, this.adShowToken, jsonObject.toString());//go on play
            } catch (Exception e) {
                Logger.error("BytedanceTTAdManager", "on skip ad excepiton:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return;
    }

    /**
     * Listeners read the stored name when their events fire, so set it before startShowAd; the
     * name can be replaced at any time.
     */
    public void setJsCallback(String jsCallback) {
        this.jsCallback = jsCallback;
    }

}
