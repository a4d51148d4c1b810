// Stand-in for the Bytedance ad SDK's AdSlot: what an ad request asks for, including the reward.
package com.bytedance.sdk.openadsdk;

/** An ad request, made with {@link Builder}. */
public final class AdSlot {
    final String codeId;
    final boolean supportDeepLink;
    final String rewardName;
    final int rewardAmount;
    final float expressViewAcceptedWidth;
    final float expressViewAcceptedHeight;
    final String userId;
    final String mediaExtra;
    final int orientation;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        supportDeepLink = b.supportDeepLink;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        expressViewAcceptedWidth = b.expressViewAcceptedWidth;
        expressViewAcceptedHeight = b.expressViewAcceptedHeight;
        userId = b.userId;
        mediaExtra = b.mediaExtra;
        orientation = b.orientation;
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private String rewardName;
        private int rewardAmount;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;
        private String userId;
        private String mediaExtra;
        private int orientation;

        public Builder() {
        }

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressViewAcceptedWidth = width;
            this.expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setUserID(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
