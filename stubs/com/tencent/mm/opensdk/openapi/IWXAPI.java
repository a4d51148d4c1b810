// Stand-in for the WeChat SDK's IWXAPI: the app's handle for talking to the WeChat app.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Keeps the app id that later requests are sent with. */
    boolean registerApp(String appId);

    /** Whether the WeChat app (package com.tencent.mm) is installed on the device. */
    boolean isWXAppInstalled();

    /** Starts the WeChat app with the request; false when WeChat is not installed. */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer (or a request) from the intent's extras and hands it to the handler;
     * false when the intent carries neither.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
