/*
 * Activity that the WeChat SDK opens to deliver payment results. onCreate and onNewIntent pass the
 * intent to the IWXAPI, which calls back onReq or onResp here. onReq does nothing. For pay
 * responses, onResp first sends the errCode as JSON to JavaScript under "OnWxPayResp". If errCode
 * is -1, it then shows an alert dialog with that code. Every response ends with finish.
 */
package com.valvitia.fkqstAndroid.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.sollatro.app.AppActivity;
import com.sollatro.app.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInsanceState)
	{
		Logger.debug("wxapi.WXPayEntryActivity", "on create");
		super.onCreate(savedInsanceState);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest delivery before it is handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.debug("wxapi.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		
        // Other response types skip both the JS callback and the dialog and go straight to finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            
            // 先回调js
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("errCode", resp.errCode);
                AppActivity.getContext().callJS("OnWxPayResp", jsonParam.toString());
            } catch (Exception e) {
                Logger.error("wxapi.WXPayEntryActivity", "send pay code resp to js exception:" + e.getMessage());
                e.printStackTrace();
            }
            
    		// This is a separate try block, so a failure in the JS callback above does not prevent
    		// the dialog, and a dialog failure is only logged.
    		try{
    			// Only an errCode of exactly -1 shows the dialog; other nonzero codes reach
    			// JavaScript but get no dialog.
    			if (-1 == resp.errCode) {
    				Logger.error("wxapi.WXPayEntryActivity", "wx failed. errCode = " + resp.errCode);
    			    
    			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			    builder.setTitle("微信支付失败");  
    			    builder.setMessage("支付失败，错误码："+resp.errCode + "。 请联系游戏管理员获取帮助。" );  
    	            builder.show();
    	        }
            }catch(Exception e){
    			Logger.error("wxapi.WXPayEntryActivity", "alertdialog pay resp exception:" + e.getMessage());
    		    e.printStackTrace();
    		}
        }
        
		// Called for every response, right after the dialog may have been shown.
		finish();
	}

}
