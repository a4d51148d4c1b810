/*
 * Activity that the WeChat SDK opens to deliver callbacks. onCreate builds an IWXAPI and passes
 * the launching intent to handleIntent, which reports back through onReq or onResp on this
 * activity. onNewIntent does the same for later intents. onReq ends the activity at once. onResp
 * logs the result and any type-specific fields. For auth responses it also forwards the code,
 * state, lang and country as JSON to JavaScript through AppActivity.getContext().callJS. It then
 * finishes.
 */
package com.valvitia.fkqstAndroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private ActivityHandler handler;
    /**
     * Shared by every Logger call in this class.
     */
    private static String logTag = "wxapi.WXEntryActivity";

    private IWXAPI wxApi;
    
    @Override
	public void onCreate(Bundle savedInsanceState)
	{
	    Logger.debug(logTag, "on create");
		super.onCreate(savedInsanceState);
		
		wxApi = WXAPIFactory.createWXAPI(WXEntryActivity.this, "YOUR_WECHAT_APP_ID", false);
		
		// ActivityHandler keeps only a weak reference to this activity.
		handler = new ActivityHandler(this);
		  
        // handleIntent may end in onReq or onResp, both of which call finish. Exceptions are
        // printed rather than thrown, so onCreate always returns normally.
        try {
            Intent intent = getIntent();
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            Logger.debug(logTag, "on-new-intent");
            // Replacing the stored intent makes later getIntent calls return this newest intent
            // instead of the one the activity was created with.
            setIntent(intent);
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            Logger.error(logTag, "on newIntent exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.debug(logTag, "onReq: openId" + req.openId);
        // The switch has only a default branch, so every request type just closes the activity.
        switch (req.getType()) {
        default:
            finish();
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(logTag, "onResp: openId" + resp.openId + " type:" + resp.getType());

        String result;

        // The chosen text is used only in the debug log below; unlisted error codes fall into the
        // default message.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = "发送成功";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "发送取消";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "发送被拒绝";
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            result = "不支持错误";
            break;
        default:
            result = "发送返回未知错误";
            break;
        }
        Logger.debug(logTag, result+", type="+resp.getType());

        // Each block below casts resp to the response class matching its type, so the cast is
        // reached only when the type constant agrees.
        if(resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE){
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            String text = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s",
                    subscribeMsgResp.openId, subscribeMsgResp.templateID,
                    subscribeMsgResp.scene, subscribeMsgResp.action, subscribeMsgResp.reserved);
            Logger.debug(logTag, text);
        }

        if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);

            Logger.debug(logTag, text);
        }

        if(resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW){
            WXOpenBusinessView.Resp launchMiniProgramResp = (WXOpenBusinessView.Resp) resp;
            String text = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s",
                    launchMiniProgramResp.openId, launchMiniProgramResp.extMsg,
                    launchMiniProgramResp.errStr, launchMiniProgramResp.businessType);

            Logger.debug(logTag, text);
        }

        if(resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW){
            WXOpenBusinessWebview.Resp launchMiniProgramResp = (WXOpenBusinessWebview.Resp) resp;
            // businessType and errCode are formatted with %d, so they are printed as integers.
            String text = String.format("businessType=%d\nresultInfo=%s\nret=%d",
                    launchMiniProgramResp.businessType,
                    launchMiniProgramResp.resultInfo, launchMiniProgramResp.errCode);
            Logger.debug(logTag, text);
        }

        // For auth responses the SDK's fields are packed into JSON so the JavaScript side gets
        // them in one string argument.
        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            try {
                SendAuth.Resp respAuth = (SendAuth.Resp)resp;
                String code = respAuth.code;
                Logger.debug(logTag, "get auth code");
                JSONObject jsonParam = new JSONObject();
                // errCode is sent along with code so the JS handler can tell a granted auth from a
                // cancelled or denied one.
                jsonParam.put("errCode", resp.errCode);
                jsonParam.put("code", code);
                jsonParam.put("state", respAuth.state);
                jsonParam.put("lang", respAuth.lang);
                jsonParam.put("country", respAuth.country);
                // Errors from building the JSON or from callJS are caught and logged, so finish
                // below still runs.
                AppActivity.getContext().callJS("OnWxAuthCodeResp", jsonParam.toString());
            } catch (Exception e) {
                Logger.error(logTag, "send auth code resp to js exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
        
        // Runs for every response type and every errCode, after any forwarding to JavaScript.
        finish();
    }

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity in
	 * memory. handleMessage's switch has no cases, so every message is ignored.
	 */
	private static class ActivityHandler extends Handler {
		private final WeakReference<WXEntryActivity> activityRef;
		public ActivityHandler(WXEntryActivity activity)
		{
			activityRef = new WeakReference<WXEntryActivity>(activity);
		}
		
	    @Override
	    public void handleMessage(Message cmd) {
	    	int id = cmd.what;
	    	switch(id)
	    	{
	    		
	    	}
	    }
	}
}
