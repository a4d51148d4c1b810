// Stand-in for the WeChat SDK's ConstantsAPI: the command types that requests and responses report.
package com.tencent.mm.opensdk.constants;

/**
 * Command types returned by {@code getType()} of requests and responses.
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_SUBSCRIBE_MESSAGE = 18;
    public static final int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;
    public static final int COMMAND_OPEN_BUSINESS_WEBVIEW = 25;
    public static final int COMMAND_OPEN_BUSINESS_VIEW = 26;

    private ConstantsAPI() {
    }
}
