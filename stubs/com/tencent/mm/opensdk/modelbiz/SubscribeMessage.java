// Stand-in for the WeChat SDK's SubscribeMessage: the answer to a one-time subscribe-message request.
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Only the answer exists here; the SDK's SubscribeMessage also has a Req class.
 */
public final class SubscribeMessage {

    private SubscribeMessage() {
    }

    /** WeChat's answer to a subscribe-message request. */
    public static class Resp extends BaseResp {
        public String templateID;
        public int scene;
        public String action;
        public String reserved;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxstub.subscribe.templateID", templateID);
            bundle.putInt("wxstub.subscribe.scene", scene);
            bundle.putString("wxstub.subscribe.action", action);
            bundle.putString("wxstub.subscribe.reserved", reserved);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            templateID = bundle.getString("wxstub.subscribe.templateID");
            scene = bundle.getInt("wxstub.subscribe.scene");
            action = bundle.getString("wxstub.subscribe.action");
            reserved = bundle.getString("wxstub.subscribe.reserved");
        }
    }
}
