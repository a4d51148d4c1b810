package com.renvoza.android.cocos2dx.libcropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "image-path" extra to outputX x outputY and writes it back to that path.
 * Finishes with RESULT_OK and the same "image-path" extra, or RESULT_CANCELED when the image
 * cannot be read.
 */
public class CropImage extends MonitoredActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String imagePath = intent.getStringExtra("image-path");
        boolean scale = intent.getBooleanExtra("scale", true);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);

        // decodeFile gives null for a file it cannot decode, so this one check covers a missing
        // extra and an unreadable image.
        Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
        // outputX and outputY default to 0, so both must be given and positive, or the activity
        // ends cancelled.
        if (bitmap == null || outputX <= 0 || outputY <= 0) {
            Log.e("CropImage", "cannot read image " + imagePath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        final Bitmap cropped = ImageUtil.cropBitmap(new Matrix(), bitmap, outputX, outputY, scale);
        ImageUtil.runWithProgress(this, null, "Saving image", new Runnable() {
            public void run() {
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    // Overwrites the source image at the same path.
                    out = new FileOutputStream(imagePath);
                    // JPEG quality 90 of 100. compress returning false also ends with
                    // RESULT_CANCELED.
                    saved = cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    Log.e("CropImage", "cannot write image " + imagePath, e);
                } finally {
                    ImageUtil.closeQuietly(out);
                }
                // Copied to a final local so the inner Runnable can read it.
                final boolean ok = saved;
                // setResult and finish go through the handler. It was created with the activity,
                // so it runs them on the main thread.
                handler.post(new Runnable() {
                    public void run() {
                        if (ok) {
                            setResult(RESULT_OK, new Intent().putExtra("image-path", imagePath));
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }, handler);
    }
}
