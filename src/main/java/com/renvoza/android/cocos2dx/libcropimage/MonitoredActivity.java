package com.renvoza.android.cocos2dx.libcropimage;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An activity that tells its listeners when it resumes, pauses and is destroyed.
 */
public class MonitoredActivity extends Activity {

    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Every callback does nothing by default, so a subclass overrides only the ones it needs.
     */
    public static class LifecycleListener {
        public void onActivityDestroyed(MonitoredActivity activity) {
        }

        public void onActivityPaused(MonitoredActivity activity) {
        }

        public void onActivityResumed(MonitoredActivity activity) {
        }
    }

    public void addLifecycleListener(LifecycleListener listener) {
        // Duplicates are judged by equals, and a listener added twice is kept once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Iterates a copy, so a listener may add or remove listeners, itself included, during the
        // callback without a ConcurrentModificationException.
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onActivityResumed(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onActivityPaused(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The framework's onDestroy runs before listeners hear of it.
        super.onDestroy();
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onActivityDestroyed(this);
        }
    }
}
