package com.sollatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.renvoza.android.cocos2dx.libcropimage.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

// MediaStore's bitmap takes its size from ShadowBitmapFactory's hints only in legacy graphics.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class AlbumSelectionTest {
    /**
     * Grant arrays passed to onRequestPermissionsResult follow this order: read first, then write.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AppActivity app;

    @Before
    public void startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valvitia.fkqstAndroid");
        app = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
    }

    @Test
    public void withoutStorageItRequestsPermissionAndStartsTheSameSelectionOnGrant() {
        // 0 means it had to ask for storage first; open() expects 1 once both permissions are
        // held.
        assertEquals(0, AppActivity.startAlbumSelection(2, "onImg"));
        ShadowActivity.PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        // This request code is the one every result below is delivered with.
        assertEquals(1, request.requestCode);
        // Cleared so that getNextStartedActivity only sees what the permission results start.
        shadowOf(app).clearNextStartedActivities();

        app.onRequestPermissionsResult(1, STORAGE, new int[]{-1, -1});
        assertNull(shadowOf(app).getNextStartedActivity());
        // Read alone is not enough, and asking again would get the same answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE[0]);
        app.onRequestPermissionsResult(1, STORAGE, new int[]{0, -1});
        // The same request object means no second request was made.
        assertSame(request, shadowOf(app).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        app.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        Intent album = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, album.getIntExtra("type", 0));
        assertEquals("onImg", album.getStringExtra("callbackName"));
    }

    @Test
    public void albumAsksForStorageItselfAndAnswersZeroOnDenialOrPicksOnGrant() throws Exception {
        Intent intent = new Intent(app, AlbumActivity.class).putExtra("type", 1).putExtra("callbackName", "onImg");
        AlbumActivity denied = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        denied.onRequestPermissionsResult(1, STORAGE, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        // Denial answers the script with the single argument 0. The call reaches the script only
        // after the main looper runs.
        assertEquals("jsb[\"__REGFUN__\"][\"onImg\"].apply(null,[0]);", ScriptLog.calls("onImg").get(0));
        assertTrue(denied.isFinishing());

        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        album.onRequestPermissionsResult(1, STORAGE, new int[]{0, 0});
        assertTrue(pick(album, Activity.RESULT_OK, new Intent().setData(image(300, 200))).startsWith("1,"));
    }

    @Test
    public void typeOneScalesThePickToFit960x640AsJpegInCyclingFiles() throws Exception {
        // {picked w, h, written w, h}: wide, tall, 4:3 wide, small
        int[][] cases = {{1920, 1000, 960, 500}, {400, 1280, 200, 640},
                {1200, 900, 853, 640}, {300, 200, 300, 200}};
        // No two picks in a row may reuse the same file name.
        String last = "";
        for (int[] c : cases) {
            AlbumActivity album = open(1);
            String reply = pick(album, Activity.RESULT_OK, new Intent().setData(image(c[0], c[1])));
            // Takes the file name from a reply like 1,"<dir>/temp_photo2.jpg" by stripping
            // everything up to the last slash, plus the quotes.
            File file = new File(album.getExternalFilesDir(""), reply.replaceAll(".*/|\"", ""));
            assertEquals("1,\"" + file.getPath() + "\"", reply);
            assertTrue(file.getName().matches("temp_photo[123]\\.jpg") && !file.getName().equals(last));
            last = file.getName();
            Bitmap written = BitmapFactory.decodeFile(file.getPath());
            // Scale is min(960/w, 640/h), never above 1. For example 1200x900 gives min(0.8,
            // 0.711) = 0.711, which makes 853x640, and 300x200 stays as it is.
            assertEquals(c[2], written.getWidth());
            assertEquals(c[3], written.getHeight());
            byte[] jpeg = Files.readAllBytes(file.toPath());
            // A JPEG file starts with the bytes FF D8.
            assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
            assertTrue(album.isFinishing());
        }
    }

    @Test
    public void typeTwoCropsTheCopiedPickTo400x400AtTheSamePath() throws Exception {
        AlbumActivity album = open(2);
        // Type 2 sends nothing to the script at this point: the pick is copied and handed to the
        // cropper.
        assertNull(pick(album, Activity.RESULT_OK, new Intent().setData(image(800, 600))));
        Intent crop = cropIntent(album);
        String path = crop.getStringExtra("image-path");
        // The copy keeps the pick's full size until it is cropped.
        assertEquals(600, BitmapFactory.decodeFile(path).getHeight());

        CropImage cropImage = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        ShadowActivity cropper = shadowOf(cropImage);
        // Cropping finishes off the main thread; the loop polls for at most 500 x 10 ms.
        for (int i = 0; i < 500 && !cropImage.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, cropper.getResultCode());
        // The cropped image overwrites the copy, so the reply carries the same path the cropper
        // was given.
        assertEquals("1,\"" + path + "\"", result(album, crop, Activity.RESULT_OK, cropper.getResultIntent()));
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(400, cropped.getWidth());
        assertEquals(400, cropped.getHeight());
    }

    @Test
    public void cancelledPickOrCropOrAResultWithoutDataAnswersZero() {
        assertEquals("0", pick(open(1), Activity.RESULT_CANCELED, null));
        assertEquals("0", pick(open(2), Activity.RESULT_OK, null));
        assertEquals("0", pick(open(1), Activity.RESULT_OK, new Intent()));
        AlbumActivity album = open(2);
        pick(album, Activity.RESULT_OK, new Intent().setData(image(500, 500)));
        assertEquals("0", result(album, cropIntent(album), Activity.RESULT_CANCELED, null));
        // A pick too thin to scale, and one that cannot be read
        assertEquals("0", pick(open(1), Activity.RESULT_OK, new Intent().setData(image(2000, 1))));
        // This file is never written, so reading the pick fails.
        Uri gone = Uri.fromFile(new File(app.getFilesDir(), "gone.png"));
        assertEquals("0", pick(open(2), Activity.RESULT_OK, new Intent().setData(gone)));
    }

    private AlbumActivity open(int type) {
        // Granting first makes startAlbumSelection open the album screen at once instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertEquals(1, AppActivity.startAlbumSelection(type, "onImg"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
    }

    /** The host's image at a content Uri. */
    private static Uri image(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The size is part of the Uri so that each test image has its own stream and its own size
        // hints.
        Uri uri = Uri.parse("content://media/external/images/media/" + width + "x" + height);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Without pixel decoding, the decoded bitmap takes its size from these hints.
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return uri;
    }

    /** The host's picker answers; returns the script's new callback arguments, if any. */
    private String pick(AlbumActivity album, int code, Intent data) {
        Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        return result(album, picker, code, data);
    }

    private static Intent cropIntent(AlbumActivity album) {
        Intent crop = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    private static String result(AlbumActivity album, Intent request, int code, Intent data) {
        // Only calls added by this result count. The regex keeps the argument list, so
        // apply(null,[0]); becomes 0.
        int before = ScriptLog.calls("onImg").size();
        shadowOf(album).receiveResult(request, code, data);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = ScriptLog.calls("onImg");
        return calls.size() == before ? null : calls.get(before).replaceAll(".*\\[(.*)]\\);", "$1");
    }
}
