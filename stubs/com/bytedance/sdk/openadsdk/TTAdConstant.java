// Stand-in for the Bytedance ad SDK's TTAdConstant: the scene names an ad is shown in.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    /** Scene an ad is shown in. */
    enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
