package com.renvoza.android.cocos2dx.libcropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

// Legacy graphics draws no pixels: a bitmap's description tells where its source was drawn.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Test
    public void cropBitmapCentresASmallerImageAndScalesThenCentreCropsALargerOne() {
        // Nothing is scaled up: 100x50 is centred in 400x400 at ((400-100)/2, (400-50)/2) =
        // (150,175).
        Bitmap small = ImageUtil.cropBitmap(new Matrix(), bitmap(100, 50), 400, 400, false);
        assertEquals(400, small.getWidth());
        assertEquals(400, small.getHeight());
        assertTrue(shadowOf(small).getDescription().contains("at (150,175) with height=50 and width=100"));

        // 1600x800 scales by 0.5 to 800x400; the 400-wide centre crop then starts at x =
        // (800-400)/2 = 200.
        Bitmap large = ImageUtil.cropBitmap(new Matrix(), bitmap(1600, 800), 400, 400, true);
        String drawn = shadowOf(large).getDescription();
        assertTrue(drawn.contains("scale=0.5 0.5"));
        assertTrue(drawn.endsWith("at (200,0) with width 400 and height 400"));
        // Scaled to the target's very size, the scaled image is the crop.
        assertFalse(ImageUtil.cropBitmap(new Matrix(), bitmap(800, 800), 400, 400, true).isRecycled());
    }

    @Test
    public void runWithProgressDismissesItsDialogWhenTheJobEnds() throws Exception {
        MonitoredActivity host = Robolectric.buildActivity(MonitoredActivity.class).setup().get();
        AtomicBoolean ran = new AtomicBoolean();
        ImageUtil.runWithProgress(host, null, "Saving image", () -> ran.set(true),
                new Handler(Looper.getMainLooper()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The job runs off the main thread and the dismissal comes back through the main looper,
        // so the looper is idled until the dialog closes, for at most 500 x 10 ms.
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ran.get());
        assertFalse(dialog.isShowing());
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
