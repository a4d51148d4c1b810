package com.sollatro.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Hands the activity's lifecycle on to the open modules. No module exists in this app, so each
 * lifecycle call is only logged.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";
    private static ModuleManager instance;
    private AppActivity activity = null;
    private Cocos2dxGLSurfaceView glSurfaceView = null;

    private ModuleManager() {
    }

    /**
     * Package-private and made on first call; every caller shares the one instance.
     */
    static ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    /**
     * attach and init both set the activity, and the later call wins.
     */
    public void attach(AppActivity activity) {
        Logger.debug(TAG, "attach");
        this.activity = activity;
    }

    /**
     * Keeps the GL view together with the activity. Calling init again replaces both.
     */
    public void init(Cocos2dxGLSurfaceView glSurfaceView, AppActivity activity) {
        Logger.debug(TAG, "init");
        this.glSurfaceView = glSurfaceView;
        this.activity = activity;
    }

    /**
     * Only the two codes are logged; the data Intent is not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void onStart() {
        Logger.debug(TAG, "onStart");
    }

    public void onResume() {
        Logger.debug(TAG, "onResume");
    }

    public void onPause() {
        Logger.debug(TAG, "onPause");
    }

    public void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent");
    }

    public void onStop() {
        Logger.debug(TAG, "onStop");
    }

    public void onDestroy() {
        Logger.debug(TAG, "onDestroy");
    }

    public void onRestart() {
        Logger.debug(TAG, "onRestart");
    }

    public void onBackPressed() {
        Logger.debug(TAG, "onBackPressed");
    }

    /**
     * This callback and the ones after it log only their name and ignore their arguments.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.debug(TAG, "onRestoreInstanceState");
    }

    public void onSaveInstanceState(Bundle outState) {
        Logger.debug(TAG, "onSaveInstanceState");
    }
}
