// Stand-in for the WeChat SDK's BaseResp: WeChat's answer, carried back to the app as Intent extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * An answer from WeChat. Subclasses write their own fields in {@link #toBundle(Bundle)} and read
 * them back in {@link #fromBundle(Bundle)}.
 */
public abstract class BaseResp {
    /** Extra that holds the response's command type; its presence marks the extras as a response. */
    public static final String EXTRA_RESP_TYPE = "wxstub.resp.type";

    /** Result codes carried in {@link #errCode}. */
    public static final class ErrCode {
        /**
         * The SDK's ERR_COMM, ERR_SENT_FAILED and ERR_BAN are not defined here.
         */
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
        public static final int ERR_UNSUPPORT = -5;

        private ErrCode() {
        }
    }

    public int errCode;
    public String errStr;
    public String openId;

    public abstract int getType();

    /** Writes the command type and the common fields into the bundle. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_RESP_TYPE, getType());
        bundle.putInt("wxstub.resp.errCode", errCode);
        bundle.putString("wxstub.resp.errStr", errStr);
        bundle.putString("wxstub.resp.openId", openId);
    }

    /** Reads the common fields back from a bundle written by {@link #toBundle(Bundle)}. */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wxstub.resp.errCode");
        errStr = bundle.getString("wxstub.resp.errStr");
        openId = bundle.getString("wxstub.resp.openId");
    }
}
