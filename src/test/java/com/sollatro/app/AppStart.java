package com.sollatro.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher activity from the manifest, the engine's boot
 * reported once, the splash logo faded out; then prints the screen and the script text handed to
 * the engine. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Reporting the boot is what starts the logo fading out.
        AppActivity.nativeBootFinish();
        // Waits for the logo to leave the view tree, for at most 500 x 10 ms.
        for (int i = 0; i < 500 && hasLogo(activity.getWindow().getDecorView()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== screen of " + activity.getClass().getName() + " ==");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("== script text handed to the engine ==");
        for (String text : ScriptLog.texts()) {
            System.out.println(text);
        }
    }

    private static boolean hasLogo(View view) {
        // Any ImageView counts as the logo. Another image on screen would keep the loop running
        // for the full five seconds.
        if (view instanceof android.widget.ImageView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasLogo(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view, String indent) {
        // Views that are not VISIBLE are marked; each child is printed two spaces deeper than its
        // parent.
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
