// Stand-in for the cocos2d-x engine's Cocos2dxJavascriptJavaBridge: there is no script engine, so scripts are logged, not run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    /** The log tag under which every script handed to the engine is written. */
    private static final String TAG = "Cocos2dxJsBridge";

    /** Logs the script text under TAG (that log is where runs and tests read it) and returns 0. */
    public static int evalString(String script) {
        Log.d(TAG, script);
        return 0;
    }
}
