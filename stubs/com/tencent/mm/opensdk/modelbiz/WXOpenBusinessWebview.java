// Stand-in for the WeChat SDK's WXOpenBusinessWebview: the answer after a business web page was opened.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Unlike the SDK, there is no Req class here.
 */
public final class WXOpenBusinessWebview {

    private WXOpenBusinessWebview() {
    }

    /** WeChat's answer to an open-business-webview request. */
    public static class Resp extends BaseResp {
        public int businessType;
        public String resultInfo;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wxstub.businesswebview.businessType", businessType);
            bundle.putString("wxstub.businesswebview.resultInfo", resultInfo);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            businessType = bundle.getInt("wxstub.businesswebview.businessType");
            resultInfo = bundle.getString("wxstub.businesswebview.resultInfo");
        }
    }
}
