// Stand-in for the WeChat SDK's WXAPIFactory: makes IWXAPI handles that talk to WeChat through Intents.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    /** Package name of the WeChat app. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Action of the Intent that hands a request to WeChat. */
    public static final String ACTION_SEND_REQ = "com.tencent.mm.opensdk.stub.SEND_REQ";
    /** Extras added to that Intent: the registered app id and the caller's package name. */
    public static final String EXTRA_APP_ID = "wxstub.appId";
    public static final String EXTRA_CALLER_PACKAGE = "wxstub.callerPackage";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context, appId);
    }

    /** The signature check that the third argument controls has nothing to check here. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                // Only presence is checked; the SDK also validates WeChat's signing certificate.
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // The request's fields are not checked here; the SDK's sendReq returns false when they
            // fail its checks.
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent(ACTION_SEND_REQ);
            intent.setPackage(WECHAT_PACKAGE);
            intent.putExtras(extras);
            intent.putExtra(EXTRA_APP_ID, appId);
            intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null) {
                return false;
            }
            if (extras.containsKey(BaseResp.EXTRA_RESP_TYPE)) {
                BaseResp resp = readResp(extras);
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
            if (extras.containsKey(BaseReq.EXTRA_REQ_TYPE)) {
                BaseReq req = readReq(extras);
                if (req == null) {
                    return false;
                }
                handler.onReq(req);
                return true;
            }
            return false;
        }

        /** Builds the response class that the carried command type names; null for an unknown type. */
        private static BaseResp readResp(Bundle extras) {
            switch (extras.getInt(BaseResp.EXTRA_RESP_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    return new SendAuth.Resp(extras);
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    return new PayResp(extras);
                case ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE:
                    return new SubscribeMessage.Resp(extras);
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    return new WXLaunchMiniProgram.Resp(extras);
                case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW:
                    return new WXOpenBusinessView.Resp(extras);
                case ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW:
                    return new WXOpenBusinessWebview.Resp(extras);
                default:
                    return null;
            }
        }

        /** Builds the request class that the carried command type names; null for an unknown type. */
        private static BaseReq readReq(Bundle extras) {
            switch (extras.getInt(BaseReq.EXTRA_REQ_TYPE)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    return new SendAuth.Req(extras);
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    return new PayReq(extras);
                default:
                    return null;
            }
        }
    }
}
