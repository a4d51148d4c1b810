// Stand-in for the cocos2d-x engine's Cocos2dxHelper: remembers the engine's host activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    private static Activity activity;

    /** Called by Cocos2dxActivity.onCreate. */
    static void setActivity(Activity hostActivity) {
        activity = hostActivity;
    }

    /** The Cocos2dxActivity created last, or null before any was created. */
    public static Activity getActivity() {
        return activity;
    }
}
