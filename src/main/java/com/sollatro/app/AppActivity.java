/*
 * Runs a Cocos2d-x game inside an Android activity and acts as the Java end of its JavaScript
 * bridge. When the instance is the root of its task, onCreate stores it in a static reference,
 * initialises helper singletons, lays a full-screen logo over the game frame, registers a network
 * receiver and starts a background service; the lifecycle callbacks forward to ModuleManager. Many
 * public static methods reach helpers, system services and intents through that stored reference,
 * so they need a root onCreate to have run first. Results go back to script through callJS, which
 * queues a JavaScript string for the GL thread. The logo fade crosses threads: closeLogo starts a
 * worker that lowers the shared alpha and posts to a main-thread handler, which applies it and
 * finally removes the view.
 */
package com.sollatro.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valvitia.fkqstAndroid.R;

import com.sollatro.app.ad.BytedanceAdManager;
import com.sollatro.app.dc.AnalyticsManager;
import com.sollatro.app.dc.SessionTracker;
import com.sollatro.app.iap.GoogleIapManager;
import com.sollatro.app.wxapi.WxManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the instance that was the root of its task when created does any setup; later instances
 * return early from both onCreate and onDestroy and leave the static state alone.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Splash image added over mFrameLayout by initLogo; the handler sets it back to null after
     * removing it, and that also ends the fade loop.
     */
    private ImageView mLogoView = null;
    /**
     * Image alpha from 255 (opaque) down to 0; written by the fade thread in updateLogoAlpha and
     * read by the handler on the main thread.
     */
    int logo_alpha = 255;
    /**
     * Built in initLogo on the main thread, and a Handler made without a looper binds to the
     * calling thread's looper, so handleMessage runs where views may be touched.
     */
    Handler mHandler = null;
    /**
     * Cleared by updateLogoAlpha when alpha reaches 0; the next handler message then removes the
     * logo view.
     */
    boolean isLogoShowing = true;
    static final String TAG = "AppActivity";
    /**
     * Set only by a task-root onCreate; the static methods go through getContext to reach it.
     */
    private static AppActivity aContext = null;
    /**
     * -1 means no state recorded yet, so the first onConnectChange only records the value;
     * afterwards it holds 0 (no network), 1 (mobile) or 2 (wifi).
     */
    private static int net_state = -1;
    /**
     * Kept static so onDestroy can unregister the same receiver that onCreate registered.
     */
    static private NetworkStateBroadcastReceiver broadcastReceiver = null;
    /**
     * Callback name for the album picker, saved by startAlbumSelection so that a retry after the
     * storage permission is granted reuses it.
     */
    private static String OpenAlbumCallBackName = "get_img_path";

    /**
     * Returns null until a task-root onCreate has run.
     */
    public static AppActivity getContext() {
        return aContext;
    }

    /**
     * Selection type saved together with OpenAlbumCallBackName for the retry in
     * onRequestPermissionsResult.
     */
    static int sAlbumSelectionType = 0;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //显示全面屏适配状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // On Android 9 and later the window is laid out to stay clear of any display cutout;
            // this runs before the task-root check, so every instance gets it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }

        // When this instance is not the root of its task it stops after super.onCreate, so the
        // earlier root keeps the static reference and no helper is initialised twice.
        if (!this.isTaskRoot()) {
            return;
        }
        // Must come before the calls below because isApkInDebug reads the static context; were it
        // later, both log switches would be set from a null context and come out false.
        AppActivity.aContext = this;

        /**************************
         * 开放核心能力初始化
         * **************************/
        ModuleManager.getInstance().attach(this);
        // Debug and info logging follow the debuggable flag of the installed package.
        Logger.setDebugEnabled(isApkInDebug());
        Logger.setInfoEnabled(isApkInDebug());
        //启动logo界面
        initLogo();

        //初始化facebook
        FacebookHelper.getInstance().init(this);

        //初始化google sdk
        GoogleIapManager.getInstance().setActivity(this);

        // 权限工具初始化
        PermissionUtil.getInstance().init(this);

        //firebase
        FirebaseHelper.getInstance().init(this);
        // The messaging service gets a reference to this activity, as well as FirebaseHelper's
        // init above.
        MFirebaseMessagingService.setAppActivity(this);
        // 闹钟初始化
        AlarmTimerUtil.getInstance().init(this);

        //文件存储初始化
        FilesHelper.getInstance().init(this);

        //震动系统初始化
        VibrateUtil.getInstance().init(this);

        //bugly统计sdk
        BuglyHelper.initBugly(this, "YOUR_BUGLY_APP_ID");

        // 保持游戏中唤醒屏幕状态（不一直灭屏）
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //fcm 初始化
        initFcm();

        //wifi,蜂窝网络监听
        closeAndroidPDialog();
        // The receiver gets both connectivity changes and wifi on/off changes; onDestroy
        // unregisters it.
        broadcastReceiver = new NetworkStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);

        // keep the daemon service running
        if (!isServiceRunning(this, DaemonService.class.getName())) {
            // The service is started only when isServiceRunning does not find its class name among
            // the running services.
            startService(new Intent(this, DaemonService.class));
        }

        getStatusBarHeight(this);

        // bytedance ad sdk init
        BytedanceAdManager.getInstance().init(this);

        // analytics init
        AnalyticsManager.getInstance().init(this);

        // weixin init
        WxManager.getInstance().init(this);

        // duration init
        SessionTracker.getInstance().init(this);
    }

    /**
     * Looks up the platform dimension by name; if the resource is absent its id is 0 and the
     * result stays 0, otherwise it is the height in pixels.
     */
    public int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("hwj", "**getStatusBarHeight**" + result);
        return result;
    }

    /**
     * Compares class names against at most 100 running services; an empty list gives false without
     * a loop.
     */
    private static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // 作用：关闭 Android P 隐藏API警告对话框
    private void closeAndroidPDialog() {
        try {
            // Each reflective step has its own try so that a missing class or member in the first
            // does not skip the second; failures are only printed.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            // Setting this ActivityThread field to true on the current thread object marks the
            // hidden-API warning as already shown.
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override

    public Cocos2dxGLSurfaceView onCreateView() {

        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Requests 5-6-5 bits for red, green and blue, no alpha, a 16-bit depth buffer and an
        // 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // 打开核心能力连接

        ModuleManager.getInstance().init(glSurfaceView,this);

        return glSurfaceView;

    }


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 如果你使用多个SDK，需要在此调用所有对应的onActivityResult函数以保证流程正常。
        ModuleManager.getInstance().onActivityResult(requestCode, resultCode, data);

        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    @Override

    protected void onResume() {
        Log.w(TAG, "onResume: ");
        super.onResume();

        ModuleManager.getInstance().onResume();

        // 检查google purchases
        GoogleIapManager.getInstance().getPurchasesAndConsume();
    }

    @Override

    protected void onPause() {
        super.onPause();
        ModuleManager.getInstance().onPause();

    }

    @Override

    protected void onDestroy() {
        // A second instance set nothing up in onCreate, so it has nothing to release here.
        if (!this.isTaskRoot()) {
            super.onDestroy();
            return;
        }
        // This part runs only for the task root, which is the instance that registered the
        // receiver and stored itself as the static context.
        GoogleIapManager.getInstance().destroy();
        if (broadcastReceiver != null) {
            // getContext() here is this root instance, the same one that registered the receiver.
            AppActivity.getContext().unregisterReceiver(broadcastReceiver);
        }
        ModuleManager.getInstance().onDestroy();

        SessionTracker.getInstance().release();

        super.onDestroy();

    }


    @Override

    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        ModuleManager.getInstance().onNewIntent(newIntent);

    }

    @Override

    protected void onRestart() {
        super.onRestart();

        ModuleManager.getInstance().onRestart();

    }

    @Override

    protected void onStop() {
        super.onStop();

        ModuleManager.getInstance().onStop();

    }

    @Override

    public void onBackPressed() {
        // super.onBackPressed is never called, so the default back action does not happen here;
        // only ModuleManager reacts.
        try {
            Logger.debug(TAG, "on activity BackPressed");
            ModuleManager.getInstance().onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override

    public void onConfigurationChanged(Configuration newConfig) {

        // For configuration, restore, save and start, ModuleManager is told before the framework
        // call; the other callbacks call super first.
        ModuleManager.getInstance().onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);

    }

    @Override

    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        ModuleManager.getInstance().onRestoreInstanceState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override

    protected void onSaveInstanceState(Bundle outState) {

        ModuleManager.getInstance().onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);

    }

    @Override

    protected void onStart() {
        ModuleManager.getInstance().onStart();

        super.onStart();

    }

    /**
     * An empty url does nothing; a null url or a missing static context throws inside the try and
     * is only logged.
     */
    public static void openWebView(String url) {
        Logger.debug("openWebView", url);
        try {
            if (!url.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("openWebView ", e.toString());
        }
    }

    public static void openAppMarket(String marketUrl, String webUrl) {
        Logger.debug("openAppMarket", "market : " + marketUrl);
        Logger.debug("openAppMarket", "web: " + webUrl);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            // With no app to handle the market url, the code throws on purpose so that the same
            // catch falls back to opening webUrl in a browser.
            if (intent.resolveActivity(getContext().getPackageManager()) == null) {
                throw new ActivityNotFoundException(marketUrl);
            }
            // The intent is wrapped in a chooser titled SELECT, so the user picks the app even
            // when only one can handle it.
            getContext().startActivity(Intent.createChooser(intent, "SELECT"));
        } catch (Exception anfe) {
            anfe.printStackTrace();
            openWebView(webUrl);
        }
    }

    // 初始化logo
    private void initLogo() {
        // 初始化logo
        Logger.debug("appActivity", "onGameLoadInit");

        // The view is made and added only once; a later call just resets the flag and replaces the
        // handler.
        if (mLogoView == null) {
            mLogoView = new ImageView(this);
            mLogoView.setImageResource(R.drawable.splash_slogan_with_bg);
            mLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
            mFrameLayout.addView(mLogoView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        }
        isLogoShowing = true;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // API 16 and lower use ImageView.setAlpha(int); later versions use
                    // setImageAlpha. Both take 0 to 255.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        if (mLogoView != null) {
                            Logger.debug("updatelogoAlpha", logo_alpha + "");
                            mLogoView.setAlpha(logo_alpha);
                            mLogoView.invalidate();
                        }
                    } else {
                        if (mLogoView != null) {
                            Logger.debug("updatelogoAlpha", logo_alpha + "");
                            mLogoView.setImageAlpha(logo_alpha);
                            mLogoView.invalidate();
                        }
                    }

                    // Removal happens in the same message that applies alpha 0, because
                    // updateLogoAlpha clears the flag before it posts that message.
                    if (!isLogoShowing) {
                        Logger.debug(TAG, "remove logo come here");
                        mFrameLayout.removeView(mLogoView);
                        mLogoView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * js引擎注册完毕时通知java层次
     */
    public static void nativeBootFinish() {
        Logger.debug(TAG, "nativeBootFinish finished");

        getContext().closeLogo();
    }

    // logo逻辑
    public void closeLogo() {
        Logger.debug("appActivity", "onGameLoadComplete");

        try {
            // The fade loop runs on its own thread so that its sleeps never block the main or GL
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Milliseconds between alpha steps.
                    final int time = 10;
                    Logger.debug(TAG, "remove logo");
                    // The loop stops once isLogoShowing is false or the handler has nulled
                    // mLogoView. An interrupt is logged and the loop carries on.
                    while (isLogoShowing && mLogoView != null) {
                        try {
                            Thread.sleep(time);
                            updateLogoAlpha();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the fade thread and is called every 10 ms. Each step drops alpha by 8, so from 255
     * it takes 32 steps (about 320 ms plus sleep jitter) to clamp at 0. At 0, isLogoShowing is
     * cleared, which ends the loop and lets the handler remove the view.
     */
    private void updateLogoAlpha() {
        final int alphaStep = 8;
        if ((logo_alpha - alphaStep) >= 0) {
            logo_alpha = logo_alpha - alphaStep;
        } else {
            logo_alpha = 0;
            isLogoShowing = false;
        }

        // mHandler is null only if initLogo never ran; the message carries no data, since the
        // handler reads logo_alpha directly.
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage());
        }
    }


    // 判断网络是否可连接状态
    public static boolean networkReachable()
    {
        // Unlike isNetWorkAvailable, this uses Cocos2dxHelper's activity and turns any exception
        // into false.
        try {
            ConnectivityManager manager = (ConnectivityManager) Cocos2dxHelper.getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return (info != null && info.isAvailable());
        } catch (Exception e) {
            Log.w("networkReachable", "ConnectivityManager can not get");
            return false;
        }
    }

    //0-没网 1-数据流量 2-wifi
    public static int getConnectStatus() {
        // Every call also goes through onConnectChange, so polling can fire the script event as
        // well as the broadcast receiver.
        ConnectivityManager connectivity = (ConnectivityManager) AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is checked before mobile, so when both are connected the result is 2. A device
        // without wifi or mobile data has no info for that type.
        NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
            return onConnectChange(2);
        }
        NetworkInfo mobileInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
            return onConnectChange(1);
        }
        return onConnectChange(0);
    }

    //0-没网 1-数据流量 2-wifi
    public static int onConnectChange(int i) {
        // Example: net_state -1 and i = 2 only stores 2; a later i = 1 runs
        // jsb["__REGFUN__"]["onConnectChange"].apply(null,[2,1]); and stores 1; a repeat of 1
        // sends nothing.
        int lastState = net_state;
        if (-1 != lastState) {
            // No event is sent while the static context is null, but the new state is still
            // stored.
            if (i != lastState && (getContext() != null)) {
                JSONArray args = new JSONArray();
                args.put(lastState);
                args.put(i);
                getContext().callJS("onConnectChange", args);
            }
        }
        net_state = i;
        return net_state;
    }

    // base64编码
    public static String eventDataEncode(String data) {
        if (data != null && (!data.isEmpty())) {
            // Uses the platform default charset; NO_WRAP keeps the output on one line; null or
            // empty input gives an empty string.
            byte[] buff = Base64.encode(data.getBytes(), Base64.NO_WRAP);
            return new String(buff);
        } else {
            return "";
        }
    }

    // base64解码
    public static String eventDataDecode(String data) {
        if (data != null && (!data.isEmpty())) {
            // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException,
            // which this method does not catch.
            byte[] buff = Base64.decode(data.getBytes(), Base64.NO_WRAP);
            return new String(buff);
        } else {
            return "";
        }
    }

    public void dispatchNativeResultEvent(final String event, final int result, final String msg, final String arg) {
        // The backslash-quotes become \" in the JavaScript source, which the string literal turns
        // back into plain quotes. Example: result 0, msg "ok" and an empty arg give user data
        // {"result": 0, "message": "ok" , "data": ""}. arg is Base64-encoded first, so its
        // characters cannot end the literal.
        final String params = "{\\\"result\\\": " + result + ", \\\"message\\\": \\\"" + msg + "\\\" , \\\"data\\\": \\\"" + eventDataEncode(arg) + "\\\"}";
        final String jsCode = "var event = new cc.Event.EventCustom(\"" + event + "\", false);event.setUserData(\"" + params + "\");cc.director.dispatchEvent(event);";
        Logger.debug(TAG, jsCode);
        callJS(jsCode);
    }

    public void callJS(final String fun, final JSONArray args) {
        String jsCodePrefix = "jsb[\"__REGFUN__\"][\"";
        String jsCodePostfix = "\"].apply(null,";

        // A null argument array becomes [], so the function is applied with no arguments.
        JSONArray realArgs = args;
        if (null == realArgs)
            realArgs = new JSONArray();

        // Example: fun "f" with [1,"a"] gives jsb["__REGFUN__"]["f"].apply(null,[1,"a"]);
        final String jsCode = jsCodePrefix + fun + jsCodePostfix + realArgs.toString() + ");";
        callJS(jsCode);
    }

    public void callJS(final String fun, final String args) {
        String jsCodePrefix = "jsb[\"__REGFUN__\"][\"";
        String jsCodePostfix = "\"].apply(null,[";

        // args is placed between the brackets as raw source, so "1" passes the number 1, "" passes
        // nothing, and a string argument must carry its own quotes.
        String _args = "";
        if (null != args)
            _args = args;

        final String jsCode = jsCodePrefix + fun + jsCodePostfix + _args + "]);";
        callJS(jsCode);
    }

    public void callJS(final String jsCode) {
        // The JavaScript engine is evaluated on the GL thread, so the code is queued there and
        // this method returns before it runs; errors are logged, not thrown back to the caller.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "JSCODE:" + jsCode);
                try {
                    Cocos2dxJavascriptJavaBridge.evalString(jsCode);
                } catch (Exception e) {
                    Log.e(TAG, "RUN JSCODE ERROR: " + e.getMessage());
                }
            }
        });
    }


    public static String getVersionName() {
        try {
            // Any failure, including a null static context, gives an empty string.
            PackageInfo packageInfo = AppActivity.getContext().getPackageManager().getPackageInfo(AppActivity.getContext().getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode() {
        try {
            // Reads the int versionCode field; any failure gives 0.
            PackageInfo packageInfo = AppActivity.getContext().getPackageManager().getPackageInfo(AppActivity.getContext().getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // fb
    public static void login(String permissons) {
        // The Facebook methods below pass their arguments straight to the FacebookHelper
        // singleton.
        FacebookHelper.getInstance().login(permissons);
    }

    public static boolean isLoggedIn() {
        return FacebookHelper.getInstance().isLoggedIn();
    }

    public static void logout() {
        Logger.debug(TAG, "facebook logout");
        FacebookHelper.getInstance().logout();
    }

    public static void getMeProfiles(String paramsStr) {
        FacebookHelper.getInstance().getMeProfiles(paramsStr);
    }

    public static void getFriendProfiles(String paramsStr) {
        FacebookHelper.getInstance().getFriendProfiles(paramsStr);
    }

    public static void share(String data, String type) {
        FacebookHelper.getInstance().share(data, type);
    }

    public static void invite(String ApplinkUrl, String previewImageUrl) {
        FacebookHelper.getInstance().invite(ApplinkUrl, previewImageUrl);
    }

    public static void openFaceBookApp(String webUrl, String pageid) {
        Logger.debug(TAG, "openFaceBookApp");
        try {
            // 未安装facebook时抛出NameNotFoundException
            AppActivity.getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Logger.debug(TAG, "startActivity1");
            Uri uri = Uri.parse("fb://page/" + pageid);//在主页需要加入 fb:// 意图才不会跳回浏览器
            AppActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, "startActivity2");
            openWebView(webUrl);
        } catch (Exception e) {
            Logger.debug(TAG, "startActivity3");
            openWebView(webUrl);
        }
    }

    public static String getTerminalInfo() {
        return PermissionUtil.getInstance().getDeviceInfo();
    }

    /**
     * 用户处理权限请求结果
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays, as after a cancelled request, return here before any code is checked,
        // including the install event for code 100.
        if (permissions.length < 1 || grantResults.length < 1) {
            Logger.debug("PermissionsResult", "grantResults length is 0");
            return;
        }

        // Request code 1 comes from startAlbumSelection. Once storage may be both read and
        // written, the selection is retried with the type and callback name it stored.
        if (requestCode == 1) {
            // needStoragePermission returning false means storage access is no longer needed, and
            // only then is the picker reopened.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && !PermissionUtil.getInstance().needStoragePermission()) {
                startAlbumSelection(sAlbumSelectionType, OpenAlbumCallBackName);
            }
        } else if (requestCode == 2) {
            // 外部存储权限结果暂不处理
        } else if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug("PermissionsResult", "grantResults is success");
            } else {
                // A denial under code 3 calls the script function with no arguments.
                callJS("onRequestPermissionsFail", "");
            }
        } else if (requestCode == 5) {

            Logger.debug("AppActivity", "get permission result = " + grantResults[0]);

            // The script receives 1 for granted, 2 when any denied permission can no longer be
            // asked for, and 0 when the request may be shown again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //授权成功 不用再次执行请求
                callJS("onAfterGetUUid", "1");
            } else {
                //请求失败 查看是否点击 拒绝并不再提示(检查逻辑)
                boolean hasNoPermissions = false;
                boolean flag = false;
                String deniedPermission;
                for (int i = 0, len = permissions.length; i < len; i++) {
                    deniedPermission = permissions[i];
                    // After a denial, a false rationale result is taken to mean the user chose not
                    // to be asked again, so one such permission is enough to report 2.
                    flag = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission);
                    Logger.debug("AppActivity", "get permission deniedPermission = " + deniedPermission + " flag = " + flag);
                    if (!flag) {
                        hasNoPermissions = true;
                    }
                }

                if (hasNoPermissions) {
                    Logger.debug("AppActivity", "get permission hasNoPermissions = " + hasNoPermissions);

                    //请求失败 点击不再提示 通知客户打开设置
                    callJS("onAfterGetUUid", "2");
                } else {
                    // 请求失败 没有点击不再提示， 再次请求一次
                    Logger.debug("AppActivity", "get permission hasNoPermissions = " + hasNoPermissions);
                    callJS("onAfterGetUUid", "0");
                }
            }
        }

        // Separate from the chain above and independent of the grant result: any non-empty result
        // for code 100 sends the install event.
        if (100 == requestCode) {
            Logger.debug("AppActivity", "on permission result: will send appInstall event to ss");
            AnalyticsManager.getInstance().sendAppInstallEvent();
        }
    }

    public static void openSettingActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Logger.debug("AppActivity", "getPackageName(): " + AppActivity.getContext().getPackageName());
            // Opens the system details screen for this package, where permissions can be granted
            // by hand.
            Uri uri = Uri.fromParts("package", AppActivity.getContext().getPackageName(), null);
            intent.setData(uri);
            AppActivity.getContext().startActivity(intent);
        } catch (Exception e) {
            Logger.debug("openSettingActivity", "openSettingActivity Exception");
        }
    }

    // 系统相册选择文件
    public static int startAlbumSelection(final int selectionType, final String callbackName) {
        // Saved before any check so that onRequestPermissionsResult can retry with the same type
        // and callback.
        OpenAlbumCallBackName = callbackName;
        sAlbumSelectionType = selectionType;
        try {
            Logger.debug("appActivity", "startAlbumSelection");
            //6.0动态申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] storagePermissions = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,//允许程序读取用户设备上的外部存储设备
                        Manifest.permission.WRITE_EXTERNAL_STORAGE };//允许程序写入外部存储设备;
                //检查是否有这个权限
                for (String storagePermission : storagePermissions) {
                    int checkPermission = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), storagePermission);
                    if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                        //没有授权，申请授权
                        getPermissions(storagePermissions, 1);
                        Logger.debug("appActivity", "startAlbumSelection if  : " + selectionType);
                        return 0;
                    }
                }
            }
            // Returns 1 once AlbumActivity is started with the type and callback name as extras;
            // any exception returns 0.
            Intent intent = new Intent(Cocos2dxHelper.getActivity(), AlbumActivity.class);
            intent.putExtra("type", selectionType);
            intent.putExtra("callbackName", callbackName);
            Cocos2dxHelper.getActivity().startActivity(intent);
            Logger.debug("appActivity", "startAlbumSelection else  : " + selectionType);
            return 1;
        } catch (Exception e) {
            Logger.debug("appActivity", "startAlbumSelection Exception : " + e.toString());
        }
        return 0;
    }

    /**
     * 获取权限
     *
     * @param permission 所有需要获取的权限集合
     * @param code       请求码，每个点都不一样
     */
    public static void getPermissions(String[] permission, int code) {
        try {
            // The code comes back in onRequestPermissionsResult, which handles codes 1, 3, 5 and
            // 100.
            ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(), permission, code);
        } catch (Exception e) {
            Logger.debug("getPermissions", e.getMessage());
        }
    }

    public static boolean checkExternalPermission() {
        // Returns true while storage permission is still needed, as needStoragePermission reports
        // it.
        return PermissionUtil.getInstance().needStoragePermission();
    }

    // 设置邀请链接的社交分享信息
    public static void InviteSetSocialConfig(String socialTitle, String socialDescription, String socialImageLink) {
        FirebaseHelper.getInstance().setSocialMetaTags(socialTitle, socialDescription, socialImageLink);
    }

    // 生成邀请链接
    public static void InviteShowActivity(String link, String minimumVersionCode) {
        Logger.debug("AppActivity", "getDynamicLink startCreateLink1: " + link);
        try {
            // The link is first built into a deep link with 0 as its second argument, then
            // shortened with the minimum version code; errors are logged.
            Uri deepLinkUrl = FirebaseHelper.getInstance().buildDeepLink(Uri.parse(link), 0);
            FirebaseHelper.getInstance().buildShortDeepLink(deepLinkUrl, minimumVersionCode);
        } catch (Exception e) {
            Logger.error("AppActivity", "error " + e);
        }
    }

    public static void InviteGetUrlData(String params) {
        // Only logs; params is not read.
        Logger.debug("AppActivity", "getDynamicLink InviteGetUrlData start");
    }


    public static String GetFcmData() {
        JSONObject o = new JSONObject();
        try {
            // Copies every extra of the intent returned by getIntent into a JSON object; with no
            // extras, or on error, the result is "{}" or whatever was added before the failure.
            if (AppActivity.getContext().getIntent().getExtras() != null) {
                for (String key : AppActivity.getContext().getIntent().getExtras().keySet()) {
                    Object value = AppActivity.getContext().getIntent().getExtras().get(key);
                    Logger.debug(TAG, "FCM : Key: " + key + " Value: " + value);
                    o.put(key, value);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "GetFcmDataError: " + e.toString());
        }
        Logger.debug(TAG, "FCM GetFcmData JAVA RETURN: " + o.toString());
        return o.toString();
    }

    private void initFcm() {
        // 8.0以上需要创建通知通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * 重新获取fcm token
     */
    public static String getNewToken() {
        Logger.debug(TAG, "JSCALL getNewToken!!ret=" + MFirebaseMessagingService.fcmToken);
        // Returns the token field held by MFirebaseMessagingService without requesting a new one.
        return MFirebaseMessagingService.fcmToken;
    }

    /**
     * 复制字符串到剪切板，用于邀请好友功能。
     *
     * @param content 需要复制的文本
     */
    public static void copyStrToClip(final String content) {
        try {
            Log.i("copyStrToClip:", content);
            // The clipboard is written on the UI thread; the plain-text item carries the label
            // mytext.
            AppActivity.getContext().runOnUiThread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // 获取系统剪贴板
                    ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
                    ClipData clip = ClipData.newPlainText("mytext", content);
                    // 把数据集设置（复制）到剪贴板
                    clipboard.setPrimaryClip(clip);
                }
            });
        } catch (Exception e) {
            Log.e("copyStrToClip", e.toString());
        }
    }


    /**
     * 设置一个本地通知
     * @param jsNid 本地通知的nid用于区别某个本地通知
     * @param jsfiretime 触发的时间毫秒
     * @param jstitle 本地通知的title
     * @param jscontent 本地通知的内容
     */
    public static void setLocalNotification(String jsNid, String jsfiretime, String jstitle, String jscontent) {
        Logger.debug(TAG,"setLocalNotification nid="+jsNid+" time="+jsfiretime+"java Time:"+System.currentTimeMillis());
        try {
            JSONObject bundle = new JSONObject();
            bundle.put("title", jstitle);
            bundle.put("text", jscontent);

            // The existing alarm with the same nid is cancelled first, so setting an nid again
            // replaces its notification; only JSONException is caught here.
            int nid = Integer.parseInt(jsNid);
            AlarmTimerUtil.getInstance().cancelAlarmTimer(nid);
            // Example: jsNid "3" and jsfiretime "60000" cancel alarm 3, then set it with 60000 and
            // the title and text bundle.
            long delay = Long.parseLong(jsfiretime);
            AlarmTimerUtil.getInstance().setAlarmTimer(nid,delay,bundle);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 取消一个已注册过的本地通知
     * @param jsNid 本地通知的id
     */
    public static void cancelLocalNotification(String jsNid) {
        Logger.debug(TAG,"cancelLocalNotification");
        // A jsNid that is not an integer makes Integer.parseInt throw NumberFormatException, which
        // is not caught.
        int nid = Integer.parseInt(jsNid);
        AlarmTimerUtil.getInstance().cancelAlarmTimer(nid);
    }

    /**
     * 保存一个玩家的信息进应用内部的文件目录
     * @param data 玩家需要保存的数据
     * @param fileName 文件名
     */
    public static String saveInfoToLocalFile(String data, String fileName) {
        Logger.debug("AppActivity", "saveInfoToLocalFile fileName: "+fileName);
        // An empty name returns null before any write; otherwise the path is returned after
        // writeFile is called.
        if (fileName.isEmpty()) {
            Log.e(TAG, "saveInfoToLocalFile: filename is empty");
            return null;
        }
        // Example: "save.json" becomes the app files directory plus "/save.json".
        String path =AppActivity.getContext().getFilesDir() + "/" + fileName;
        File file = new File(path);

        FilesHelper.getInstance().writeFile(file, data);

        return path;
    }

    /**
     * 获取游戏目录下标示文件名的玩家数据的路径
     * @param fileName 文件名
     * @return 玩家数据路径
     */
    public static String getLoaclFilePath(String fileName) {
        Logger.debug("AppActivity", "getLoaclFilePath fileName"+fileName);

        if (fileName.isEmpty()) {
            Logger.error(TAG, "getLoaclFilePath: filename is empty");
            return null;
        }
        // Only builds the path; the file may not exist.
        String path = AppActivity.getContext().getFilesDir()+"/"+fileName;

        return path;
    }

    /**
     * 获取游戏目录下标示文件名的玩家数据
     * @param fileName 文件名
     * @return 玩家的数据
     */
    public static String getLocalFileData(String fileName) {
        Logger.debug("AppActivity", "getLocalFileData fileName:"+fileName);
        if (fileName.isEmpty()) {
            Logger.error(TAG, "getLocalFileData: filename is empty");
            return null;
        }
        String path = AppActivity.getContext().getFilesDir()+"/"+fileName;
        File file = new File(path);
        // Reads the same path that saveInfoToLocalFile writes, so the same fileName gets back the
        // saved data.
        String data = FilesHelper.getInstance().readFile(file);

        return data;
    }

    /**
     * 获取已保存过的uuid
     * @return uuid
     */
    public static String getSavedUuid() {
        return PermissionUtil.getInstance().getUUID();
    }

    /**
     * 应用外部权限
     */
    public static void applyExternalPermisson() {
        PermissionUtil.getInstance().openAppSettings();
    }

    /*
     * 判断网络是否可用
     */
    public static boolean isNetWorkAvailable() {
        // Same test as networkReachable, but it uses the static context and lets exceptions reach
        // the caller.
        ConnectivityManager connectivity = (ConnectivityManager) AppActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    public static void OpenMessage(String phonenumber, String message) {
        PermissionUtil.getInstance().sendSms(phonenumber, message);
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    public static String intIP2StringIP(int ip) {
        // The low byte comes first. Example: 0x0100007F gives 127.0.0.1. Each shifted value is
        // masked with 0xFF, which removes the sign bits from the arithmetic shift.
        return  (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);

    }

    /**
     * 获取IP地址，必须在开启wifi的环境下才有效
     */
    public static String getLocalIPAddress() {
        Logger.debug(TAG,"getLocalIPAddress");
        String ip = "";
        WifiManager wifiManager = (WifiManager) AppActivity.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if(null !=wifiManager ) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            Logger.debug(TAG,"getLocalIPAddress:"+connectionInfo.getIpAddress());
            int ipAddress = connectionInfo.getIpAddress();
            ip = intIP2StringIP(ipAddress);
        }
        return ip;
    }


    /**
     *
     * @param time 震动时长，毫秒
     */
    public static void vibrate(int time) {
        Logger.debug(TAG,"vibrate");
        // Passes the duration in milliseconds to the VibrateUtil singleton.
        VibrateUtil.getInstance().vibrate(time);
    }

    public static boolean isApkInDebug() {
        try {
            ApplicationInfo info = AppActivity.getContext().getApplicationInfo();
            // True only when the installed package has the debuggable flag; a null static context
            // lands in the catch and gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The device's advertising id from Play services, or "" when Play services cannot give one.
     */
    public static String getAdvertisingId() {
        try {
            // The Play services call blocks on I/O and is not meant for the main thread, so call
            // this from a worker thread.
            return AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.getContext().getApplicationContext()).getId();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
