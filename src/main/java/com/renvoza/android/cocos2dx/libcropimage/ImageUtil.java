/*
 * Bitmap and UI helpers for cropping images. cropBitmap fits a bitmap to a target size by centered
 * crop and optional scaling, and rotate and getDisplayRotation handle orientation. runWithProgress
 * runs a job on a worker thread behind a progress dialog that follows the MonitoredActivity
 * lifecycle. closeQuietly closes streams while ignoring any failure.
 */
package com.renvoza.android.cocos2dx.libcropimage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Surface;

import java.io.Closeable;

public class ImageUtil {

    /**
     * Returns a targetWidth by targetHeight bitmap taken from the center of bitmap. m receives the
     * scale whenever one is applied, and the caller's bitmap is never recycled.
     */
    public static Bitmap cropBitmap(Matrix m, Bitmap bitmap, int targetWidth, int targetHeight, boolean scaleUp) {
        final int deltaX = bitmap.getWidth() - targetWidth;
        final int deltaY = bitmap.getHeight() - targetHeight;
        final Bitmap source = bitmap;
        // Without scaleUp, a smaller image is centered on a new transparent canvas instead of
        // enlarged. For example, 100x300 into 200x200 gives dy 50, src trimmed to (0,50,100,250)
        // and dst (50,0,150,200): the middle 200 rows sit centered with 50-pixel bands on the left
        // and right.
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /**
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target.  Transform it by placing as much of the image
             * as possible into the target image with the same center.
             */
            Bitmap old = bitmap;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, config);
            Canvas c = new Canvas(bitmap);
            Rect src = new Rect(0, 0, old.getWidth(), old.getHeight());

            int dx = Math.max(0, deltaX / 2);  // delta will be 0 in one dimension
            int dy = Math.max(0, deltaY / 2);  // delta will be 0 in one dimension
            src.offset(dx, dy);
            if (src.width() > targetWidth) {
                int diff = src.width() - targetWidth;
                src.right -= diff;
            }
            if (src.height() > targetHeight) {
                int diff = src.height() - targetHeight;
                src.bottom -= diff;
            }

            int dx2 = (targetWidth - src.width()) / 2;
            int dy2 = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(dx2, dy2, targetWidth - dx2, targetHeight - dy2);
            c.drawBitmap(old, src, dst, null);
            return bitmap;
        } else {
            boolean needScale = false;

            /**
             * Scale only when the factor is below 0.9 or above 1.
             */

            float bitmapWidthF = bitmap.getWidth();
            float bitmapHeightF = bitmap.getHeight();

            float bitmapAspect = bitmapWidthF / bitmapHeightF;
            float viewAspect = (float) targetWidth / targetHeight;

            // The side that fits more tightly sets the scale, so the scaled bitmap covers the
            // target. For example, 400x200 into 100x100 has aspect 2, above 1, so scale is 100/200
            // = 0.5 and the bitmap becomes 200x100.
            if (bitmapAspect > viewAspect) {
                float scale = targetHeight / bitmapHeightF;
                // A skipped factor leaves the slightly larger bitmap for the crop below to trim.
                if (scale < .9F || scale > 1F) {
                    m.setScale(scale, scale);
                    needScale = true;
                }
            } else {
                float scale = targetWidth / bitmapWidthF;
                if (scale < .9F || scale > 1F) {
                    m.setScale(scale, scale);
                    needScale = true;
                }
            }

            if (needScale) {

                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        }

          /*
           * Crop the center of the (possibly scaled) bitmap to the target size.
           */

        int width = Math.max(0, bitmap.getWidth() - targetWidth);
        // Continuing the 200x100 example, width is 100 and height is 0, so the crop starts at x
        // 50, y 0.
        int height = Math.max(0, bitmap.getHeight() - targetHeight);

        Bitmap cropped = Bitmap.createBitmap(bitmap, width / 2, height / 2, targetWidth, targetHeight);
        // createBitmap hands back bitmap itself when it already has the target size.
        if (bitmap != source && bitmap != cropped) {
            bitmap.recycle();
        }
        return cropped;
    }

    /**
     * Accepts null and swallows every Throwable from close, including errors.
     */
    public static void closeQuietly(Closeable input) {
        try {
            if (input != null) {
                input.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Shows an indeterminate dialog that cannot be cancelled, then runs job on a new thread. The
     * dialog is dismissed on the thread behind handler.
     */
    public static void runWithProgress(final MonitoredActivity activity,
                                       final String title,
                                       final String message,
                                       final Runnable job,
                                       final Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(
                activity, title, message, true, false);
        Thread thread = new Thread(new ProgressRunnable(activity, job, dialog, handler));
        thread.start();
    }

    /**
     * Ties the dialog to the activity: it registers itself as a lifecycle listener on construction
     * and hides and reshows the dialog on pause and resume. dismissTask unregisters it and closes
     * the dialog.
     */
    private static class ProgressRunnable extends MonitoredActivity.LifecycleListener
            implements Runnable {

        private final Runnable task;
        private final MonitoredActivity activity;
        private final ProgressDialog dialog;
        private final Handler handler;

        public ProgressRunnable(MonitoredActivity activity,
                                Runnable task, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.task = task;
            this.activity.addLifecycleListener(this);
            this.handler = handler;
        }

        public void run() {
            try {
                task.run();
            } finally {
                // The finally block posts the dismissal even when the job throws, so the dialog is
                // still closed after a failed job.
                handler.post(dismissTask);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            // On destroy, the dialog is dismissed at once and any dismissal already queued on the
            // handler is removed.
            dismissTask.run();
            handler.removeCallbacks(dismissTask);
        }

        @Override
        public void onActivityPaused(MonitoredActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityResumed(MonitoredActivity activity) {
            dialog.show();
        }

        private final Runnable dismissTask = new Runnable() {
            public void run() {
                activity.removeLifecycleListener(ProgressRunnable.this);

                // Only dismiss while the dialog is still attached to a window
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };
    }

    public static Bitmap rotate(Bitmap b, float degrees) {
        Matrix m = new Matrix();
        // Rotation is about the origin, and createBitmap enlarges the bounds to fit, so 90 degrees
        // turns a 100x50 bitmap into 50x100.
        m.postRotate(degrees);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
    }
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // ROTATION_0 and any other value map to 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }
}
