// Stand-in for the WeChat SDK's BaseReq: a request to WeChat, carried between apps as Intent extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/**
 * A request sent to (or received from) WeChat. Subclasses write their own fields in
 * {@link #toBundle(Bundle)} and read them back in {@link #fromBundle(Bundle)}.
 */
public abstract class BaseReq {
    /** Extra that holds the request's command type; its presence marks the extras as a request. */
    public static final String EXTRA_REQ_TYPE = "wxstub.req.type";

    /**
     * The SDK's BaseReq also has a transaction field; none here.
     */
    public String openId;

    public abstract int getType();

    /** Writes the command type and the common fields into the bundle. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(EXTRA_REQ_TYPE, getType());
        bundle.putString("wxstub.req.openId", openId);
    }

    /** Reads the common fields back from a bundle written by {@link #toBundle(Bundle)}. */
    public void fromBundle(Bundle bundle) {
        openId = bundle.getString("wxstub.req.openId");
    }
}
