// Stand-in for the cocos2d-x engine's Cocos2dxActivity: the game's host activity, holding the game view with no GL engine behind it.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    /** The content view; the game view sits in it and subclasses may add their own views. */
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.setActivity(this);
        // No native library load or renderer set-up here, unlike cocos2d-x's onCreate.
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.addView(onCreateView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);
    }

    /** Makes the view the game draws into; subclasses override it to configure the view. */
    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /** There is no GL thread here, so the task runs on the main thread. */
    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
