/*
 * Wraps the WeChat open SDK behind a lazily created singleton so callers can check whether WeChat
 * is installed, start an OAuth login and launch a payment. init must run first with an Activity:
 * it stores the activity, creates and registers the IWXAPI handle, and subscribes a broadcast
 * receiver that re-registers the app on refresh. login and pay build SDK request objects from
 * their string argument and hand them to that shared handle. init, login, pay and the installation
 * check catch their own exceptions and only log them, so failures never reach the caller.
 */
package com.sollatro.app.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WxManager {

    /**
     * Created on the first getInstance call and held in a static field, so state set by init is
     * seen by every later caller.
     */
    private static WxManager       instance      = null;
    /**
     * Once set, later init calls return at once, keeping the first activity and not registering a
     * second receiver.
     */
    private boolean                initialized   = false;
    private Activity               activity      = null;
    private IWXAPI                 wxApi         = null;

    public static WxManager getInstance(){
        if(instance == null){
            instance = new WxManager();
        }

        return instance;
    }

    private Activity getActivity(){
        return this.activity;
    }

    public void init(Activity activity){
        Logger.debug("WxManager", "start init wx manager");
        try {
            if(this.initialized){
                return;
            }

            this.activity = activity;
            Logger.debug("WxManager", "will create wx api in ui thread");
            createWxApi();
            initialized = true;

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void createWxApi(){
        Logger.debug("WxManager", "wx manager do init");
        try {
            AppActivity.isApkInDebug();
            // The handle is built from the activity stored by init, so that assignment must come
            // first; registerApp then links the app id with the installed WeChat client.
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");

            // Re-register the app whenever WeChat broadcasts a refresh
            BroadcastReceiver regReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
            };
            // The receiver is registered on the stored activity, so refresh broadcasts are only
            // heard through that context's registration.
            getActivity().registerReceiver(regReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        }catch (Exception e){
            Logger.warn("WxManager", "sdk wx create exception: " + e.toString());
            e.printStackTrace();
        }
    }

    public void login(String state){
        try {
            Logger.debug("WxManager", "weixin login start. state:" + state);
            sendAuthRequest(state);

        }catch (Exception e){
            Logger.error("WxManager", "try weixin login exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public boolean isWxAppInstalled(){
        try {
            // Before init, or if creating the handle threw before assignment, the answer is false
            // rather than an exception.
            if(wxApi == null){
                return false;
            }else{
                boolean installed = wxApi.isWXAppInstalled();
                Logger.debug("WxManager", "wx app is installed:" + installed);
                return installed;
            }

        }catch (Exception e){
            Logger.error("WxManager", "check wx installed exception: " + e.getMessage());
            e.printStackTrace();

            return false;
        }
    }

    private void sendAuthRequest(String state){
        try {
            Logger.debug("WxManager", "weixin WxOauthRequest");
            // Without a handle the request is dropped with only a warning, so the caller gets no
            // signal that nothing was sent.
            if(wxApi == null){
                Logger.warn("WxManager", "WxOauthRequest failed: not inited");
                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks for authorization covering the user's profile; state
            // is passed through unchanged so the login callback can match the response to this
            // request.
            req.scope = "snsapi_userinfo";
            req.state = state;
            wxApi.sendReq(req);

        }catch (Exception e){
            Logger.error("WxManager", "WxOauthRequest exception: " + e.getMessage());
            e.printStackTrace();
        }

    }

    public void pay(String param){
        try {
            Logger.debug("WxManager", "weixin pay start. param: " + param);
            // param must be a JSON object holding all seven string keys read below; getString
            // throws on any missing key, which the catch turns into a logged error with no request
            // sent.
            JSONObject paramObj = new JSONObject(param);
            PayReq request = new PayReq();
            request.appId			= paramObj.getString("appid");
            request.partnerId		= paramObj.getString("partnerid");
            request.prepayId		= paramObj.getString("prepayid");
            request.nonceStr		= paramObj.getString("noncestr");
            request.timeStamp		= paramObj.getString("timestamp");
            request.packageValue	= paramObj.getString("package");
            request.sign		    = paramObj.getString("sign");

            Logger.debug("WxManager", "weixin pay check param: prepayId" + request.prepayId + " sign:" + request.sign);
            // sendReq only hands the request to WeChat; its boolean result is not checked here.
            wxApi.sendReq(request);

        }catch (Exception e){
            Logger.error("WxManager", "try weixin pay exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
