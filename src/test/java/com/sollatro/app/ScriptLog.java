package com.sollatro.app;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The script text the app handed to the engine, as the engine stand-in logged it.
 */
public final class ScriptLog {
    /**
     * Must match the tag under which the engine's text is logged, or every list comes back empty.
     */
    public static final String TAG = "Cocos2dxJsBridge";

    private ScriptLog() {
    }

    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Robolectric keeps the logs for the current test only, so this is everything since the
        // test began, in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TAG)) {
            texts.add(item.msg);
        }
        return texts;
    }

    /** The script texts that call the registered script function fun. */
    public static List<String> calls(String fun) {
        List<String> calls = new ArrayList<>();
        for (String text : texts()) {
            // The prefix includes the closing quote and bracket, so a longer function name that
            // starts with fun does not match.
            if (text.startsWith("jsb[\"__REGFUN__\"][\"" + fun + "\"]")) {
                calls.add(text);
            }
        }
        return calls;
    }
}
