// Stand-in for the WeChat SDK's SendAuth: the sign-in request and WeChat's answer with the auth code.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** Asks WeChat to sign the user in with the given scope; state comes back unchanged. */
    public static class Req extends BaseReq {
        /**
         * Scope goes unchecked here; the SDK's sendReq refuses an empty one.
         */
        public String scope;
        public String state;

        public Req() {
        }

        public Req(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxstub.sendauth.req.scope", scope);
            bundle.putString("wxstub.sendauth.req.state", state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scope = bundle.getString("wxstub.sendauth.req.scope");
            state = bundle.getString("wxstub.sendauth.req.state");
        }
    }

    /** WeChat's answer to a sign-in request. */
    public static class Resp extends BaseResp {
        /**
         * The SDK's Resp also carries url; it is not kept here.
         */
        public String code;
        public String state;
        public String lang;
        public String country;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wxstub.sendauth.resp.code", code);
            bundle.putString("wxstub.sendauth.resp.state", state);
            bundle.putString("wxstub.sendauth.resp.lang", lang);
            bundle.putString("wxstub.sendauth.resp.country", country);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("wxstub.sendauth.resp.code");
            state = bundle.getString("wxstub.sendauth.resp.state");
            lang = bundle.getString("wxstub.sendauth.resp.lang");
            country = bundle.getString("wxstub.sendauth.resp.country");
        }
    }
}
