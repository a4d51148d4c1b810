package com.sollatro.app;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the device for the script.
 */
public class VibrateUtil {
    private static VibrateUtil instance;
    private Vibrator vibrator = null;

    private VibrateUtil() {
    }

    static VibrateUtil getInstance() {
        if (instance == null) {
            instance = new VibrateUtil();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        Logger.debug("VibrateUtil", "init");
        // vibrate uses this service, so init must run first.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate(int ms) {
        // The int is widened to long; the duration is in milliseconds.
        vibrator.vibrate(ms);
    }
}
