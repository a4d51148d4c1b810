// Stand-in for the WeChat SDK's WXLaunchMiniProgram: the answer after a mini program was launched.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Unlike the SDK, there is no Req class here.
 */
public final class WXLaunchMiniProgram {

    private WXLaunchMiniProgram() {
    }

    /** WeChat's answer to a launch-mini-program request. */
    public static class Resp extends BaseResp {
        public String extMsg;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxstub.miniprogram.extMsg", extMsg);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            extMsg = bundle.getString("wxstub.miniprogram.extMsg");
        }
    }
}
