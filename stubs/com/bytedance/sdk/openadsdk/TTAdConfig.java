// Stand-in for the Bytedance ad SDK's TTAdConfig: the settings handed to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

/** Settings for TTAdSdk.init, made with {@link Builder}. */
public final class TTAdConfig {
    final String appId;
    final String appName;
    final boolean useTextureView;
    final int titleBarTheme;
    final boolean allowShowNotify;
    final boolean allowShowPageWhenScreenLock;
    final boolean debug;
    final boolean supportMultiProcess;
    final int[] directDownloadNetworkTypes;
    final String[] needClearTaskReset;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        appName = b.appName;
        useTextureView = b.useTextureView;
        titleBarTheme = b.titleBarTheme;
        allowShowNotify = b.allowShowNotify;
        allowShowPageWhenScreenLock = b.allowShowPageWhenScreenLock;
        debug = b.debug;
        supportMultiProcess = b.supportMultiProcess;
        directDownloadNetworkTypes = b.directDownloadNetworkTypes;
        needClearTaskReset = b.needClearTaskReset;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean useTextureView;
        private int titleBarTheme;
        private boolean allowShowNotify;
        private boolean allowShowPageWhenScreenLock;
        private boolean debug;
        private boolean supportMultiProcess;
        private int[] directDownloadNetworkTypes = new int[0];
        private String[] needClearTaskReset = new String[0];

        public Builder() {
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            this.useTextureView = useTextureView;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            this.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) {
            this.allowShowPageWhenScreenLock = allowShowPageWhenScreenLock;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Network types on which a download may start without asking; none given means none. */
        public Builder directDownloadNetworkType(int... networkTypes) {
            this.directDownloadNetworkTypes = networkTypes;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        /** Activity names whose task may be reset; none given means none. */
        public Builder needClearTaskReset(String... activityNames) {
            this.needClearTaskReset = activityNames;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
