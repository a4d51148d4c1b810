// Stand-in for the WeChat SDK's WXOpenBusinessView: the answer after a business view was opened.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Unlike the SDK, there is no Req class here.
 */
public final class WXOpenBusinessView {

    private WXOpenBusinessView() {
    }

    /** WeChat's answer to an open-business-view request. */
    public static class Resp extends BaseResp {
        public String extMsg;
        public String businessType;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxstub.businessview.extMsg", extMsg);
            bundle.putString("wxstub.businessview.businessType", businessType);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extMsg = bundle.getString("wxstub.businessview.extMsg");
            businessType = bundle.getString("wxstub.businessview.businessType");
        }
    }
}
