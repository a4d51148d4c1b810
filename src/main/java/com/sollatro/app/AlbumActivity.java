/*
 * Lets the script pick a gallery image and get back the path of a saved copy through callJS on the
 * activity held by PermissionUtil. onCreate picks a target file, reads the "type" and
 * "callbackName" extras, asks for storage permissions when needed, then opens the picker. For type
 * 1 the picked image is scaled down to fit 960x640 and written as JPEG to that file. For any other
 * type it is copied to the file and sent to CropImage for a 400x400 square crop. The outcomes
 * handled below close the activity and answer "1,\"<path>\"" on success or "0" on failure.
 */
package com.sollatro.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvoza.android.cocos2dx.libcropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AlbumActivity extends Activity {

    public final String photoFileName = "temp_photo.jpg";
    /**
     * Target for both the picked image and the scaled or cropped result; it is set in onCreate
     * before anything reads it.
     */
    private File photoFile;

    private int callPhotoType = 2;
    /**
     * Static, so it rotates across launches: names cycle temp_photo1, temp_photo2, temp_photo3,
     * then back to 1. A launch that uses temp_photo3 raises it to 4, which wraps to 1.
     */
    private static int photoIndex = 1;
    /**
     * Static and replaced from each launching intent; every callJS answer goes to this function
     * name.
     */
    private static String callbackName = "get_img_path";

    protected void onCreate(Bundle savedInstanceState) {

        Log.d("AlbumActivity", "ActivityResult onCreate ");
        super.onCreate(savedInstanceState);

        String photoName = "temp_photo" + photoIndex + ".jpg";
        photoIndex ++;
        if(photoIndex > 3)
            photoIndex = 1;

        // Android 10 and later use the app's own external files directory; earlier versions use
        // the shared external storage root, or internal files when no external storage is mounted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

            photoFile = new File(this.getExternalFilesDir(""), photoName);
        }else {

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                photoFile = new File(Environment.getExternalStorageDirectory(), photoName);
            } else {
                photoFile = new File(getFilesDir(), photoName);
            }
        }

        Intent intent = this.getIntent();
        // Any value other than 1, including the default 2, takes the copy-and-crop path in
        // onActivityResult.
        callPhotoType = intent.getIntExtra("type",2);
        callbackName = intent.getStringExtra("callbackName");

        Log.d("AlbumActivity", "m_callPhotoType = " + callPhotoType);
        // If either storage permission is missing, the request is sent and onCreate stops early.
        // The photo file and the extras are already set, so the answer can go on from here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for(String permission : permissions) {
                if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    this.requestStoragePermissions(permissions, 1);
                    return;
                }
            }
        }
        pickPhotoFromGallery();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result arrives when the permission request is interrupted. A denial closes the
        // activity and answers "0" to the script.
        if (permissions.length >= 1 && grantResults.length >= 1) {
            // Only the first result is checked, which is the read permission, because results come
            // in the order the permissions were requested.
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = this.getIntent();
                    callPhotoType = intent.getIntExtra("type", 2);
                    callbackName = intent.getStringExtra("callbackName");
                    Log.d("AlbumActivity", "reqPermission m_callPhotoType = " + callPhotoType);
                    pickPhotoFromGallery();
                } else {
                    this.finish();
                    PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                }

            }
        } else {
            Logger.debug("PermissionsResult", "grantResults length is 0");
        }
    }

    public void requestStoragePermissions(String[] permissions, int requestCode) {

        try {
            // The answer arrives asynchronously in onRequestPermissionsResult with request code 1.
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } catch (Exception e) {
            Logger.debug("getPermissions", e.getMessage());
        }
    }


    protected void pickPhotoFromGallery()
    {
        try{
            Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery ");
            final Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // The result comes back to onActivityResult under PHOTO_PICKED_WITH_DATA. If starting
            // the pick intent throws, a toast is shown instead.
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        }catch (Exception e){
            Toast.makeText(this, "沒有發現照片", Toast.LENGTH_LONG).show();
            Log.d("AlbumActivity", "ActivityResult doPickPhotoFromGallery caught exception");
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1; it neither flushes nor closes the streams,
     * which the caller owns.
     */
    public void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void startCropImage() {
        Log.i("AlbumActivity", "startCropImage");
        // Asks CropImage for a 1:1 crop scaled to 400x400 of the file just copied; its answer
        // returns under PHOTO_CROPED_WITH_DATA.
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", photoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        this.startActivityForResult(intent, PHOTO_CROPED_WITH_DATA);
    }

    private int startState = 1;
    private int defaultMode = 0;
    private int extraState = 2;
    private final int PHOTO_PICKED_WITH_DATA = 3021;
    private final int PHOTO_CROPED_WITH_DATA = 3024;
    /**
     * Handles two stages: the gallery pick and then, on the crop path, the cropper's result.
     * Branches that finish the activity return early; super.onActivityResult runs only after the
     * crop is started, for other request codes, or after a caught error.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("AlbumActivity", "ActivityResult requestCode " + requestCode + " resultCode " + resultCode);

        try {

            if (requestCode == PHOTO_PICKED_WITH_DATA) {
                Log.e("onActivityResult", "PHOTO_PICKED_WITH_DATA");
                // Cancel and any other non-OK result both answer "0"; a result without a Uri is
                // treated like a failed pick.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e("onActivityResult", "ActivityResult resultCode cancel");
                    this.finish();
                    PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                    return;
                }else if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null){
                    //app返回了错误的结果
                    Log.e("onActivityResult", "ActivityResult resultCode error");
                    this.finish();
                    PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                    return;
                }

                if (this.callPhotoType == 1) {

                    try {

                        Uri uri = data.getData();
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);

                        // Used only for logging. Example: 5,000,000 bytes gives 4 MB and 4882 KB,
                        // and the KB part reduced modulo 1024 is 786, logged as 4MB 786KB.
                        int size = bitmap.getByteCount();

                        int sizeMB = (size / 1024) / 1024;
                        int sizeKB = (size / 1024);
                        sizeKB = sizeKB % 1024;

                        Log.d("Bitmap", "bitmap w = " + bitmap.getWidth() + " h = " + bitmap.getHeight());
                        Log.d("Bitmap", "bitmap size = " + size);
                        Log.d("Bitmap", "bitmap size = " + sizeMB + "MB " + sizeKB + "KB");

                        // compressBitmap overwrites photoFile with the scaled JPEG; false means
                        // the write failed.
                        if (bitmap == null || !compressBitmap(bitmap,960,640)) {
                            Log.d("AlbumActivity", "decodeFile  from file faild");
                            this.finish();
                            PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                            return;
                        }
                        Log.d("AlbumActivity", "decodeFile  from file success");
                        this.finish();
                        // The path is wrapped in double quotes so the script receives it as a
                        // string argument after the 1 flag.
                        PermissionUtil.getInstance().getActivity().callJS(callbackName,"1,\"" + photoFile.getPath()+"\"");
                        return;
                    } catch (Exception e) {
                        Log.d("AlbumActivity", "catch decodeFile  from file faild");
                        this.finish();
                        PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                        return;
                    }


                } else {
                    Log.e("onActivityResult", "m_callPhotoType == 2");

                    // try-with-resources closes both streams before the crop starts, so the
                    // cropper reads the whole copy.
                    try (InputStream in = getContentResolver().openInputStream(data.getData());
                         FileOutputStream out = new FileOutputStream(photoFile)) {
                        this.copyStream(in, out);
                    }
                    this.startCropImage();
                }
            } else if (requestCode == PHOTO_CROPED_WITH_DATA) {

                if (resultCode == Activity.RESULT_CANCELED) {
                    Log.e("onActivityResult", "ActivityResult resultCode cancel");
                    this.finish();
                    PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                    return;
                }else if(resultCode == Activity.RESULT_OK && data != null){

                    // The returned path is only checked for null; the image itself is decoded from
                    // photoFile.
                    String data_path = data.getStringExtra("image-path");
                    if(data_path == null){

                        Log.d("AlbumActivity", "get path from data faild");
                        this.finish();
                        PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                        return;
                    }

                    Bitmap croppedBitmap = BitmapFactory.decodeFile(photoFile.getPath());
                    Log.d("AlbumActivity", "AlbumActivity get path : " + photoFile.getPath());
                    if (croppedBitmap != null) {
                        // Four bytes per pixel matches the ARGB_8888 config that decodeFile uses
                        // by default, so copyPixelsToBuffer has room for every pixel.
                        int nb = croppedBitmap.getWidth() * croppedBitmap.getHeight() * 4;
                        ByteBuffer rgb = ByteBuffer.wrap(new byte[nb]);
                        rgb.order(ByteOrder.nativeOrder());
                        croppedBitmap.copyPixelsToBuffer(rgb);
                        this.finish();
                        PermissionUtil.getInstance().getActivity().callJS(callbackName, "1,\"" + photoFile.getPath() + "\"");
                        return;
                    }
                    Log.d("AlbumActivity", "decodeFile  from file faild");
                    this.finish();
                    PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                    return;
                }
                //app返回了错误的结果
                Log.e("onActivityResult", "ActivityResult PHOTO_CROPED_WITH_DATA error");
                this.finish();
                PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
                return;
            }

        }catch(UnsatisfiedLinkError e) {
            Log.d("AlbumActivity", "onActivityResult UnsatisfiedLinkError" + e.toString());
        }catch(Exception e){
            Log.d("AlbumActivity", "onActivityResult exception" + e.toString());
            this.finish();
            PermissionUtil.getInstance().getActivity().callJS(callbackName, "0");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Scales by the ratio from calculateScaleRatio into a new ARGB_8888 bitmap, writes it as JPEG
     * to photoFile, and recycles the scaled copy but not the source. Sizes are truncated: a
     * 4000x3000 image with a 960x640 target gets ratio 4.6875 and becomes 853x640.
     */
    public boolean compressBitmap(Bitmap bitmap,int desWidth,int desHeight){

        double ratio = calculateScaleRatio(bitmap.getWidth(),bitmap.getHeight(),desWidth,desHeight);

        int newWidth = (int) (bitmap.getWidth() / ratio);
        int newHeight = (int) (bitmap.getHeight() / ratio);
        Bitmap des = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(des);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, newWidth, newHeight), null);
        Log.d("AlbumActivity", "compressBitmap ratio:" + ratio + ",newWidth:" + newWidth + ",newHeight:" + newHeight);

        int bytes = des.getWidth() * des.getHeight() * 4;//返回可以用于存储这个图片像素的最少字节数
        ByteBuffer buf = ByteBuffer.wrap(new byte[bytes]);
        buf.order(ByteOrder.nativeOrder());//设置字节顺序
        des.copyPixelsToBuffer(buf);//读取Bitmap的像素到一个Buffer.

        boolean success = false;
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(photoFile);
            // Quality 100 keeps the most detail at the largest file size; an exception while
            // writing leaves success false.
            des.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            success = true;
        } catch(Exception e) {
            e.printStackTrace();
        }



        if(des != null && !des.isRecycled()){
            des.recycle();
        }

        return success;
    }

    //计算缩放比
    public double calculateScaleRatio(int srcWidth,int srcHeight, int desWidth, int desHeight){

        // Starts at 1, so an image that already fits keeps its size, and each branch below only
        // raises it. Example 900x700 into 960x640: the width is within 960 so the ratio stays 1,
        // then the height check raises it to 700 / 640 = 1.09375.
        double ratio = 1.0;
        if((srcWidth >= srcHeight) && (srcWidth > desWidth)){

            ratio = (double)srcWidth / (double)desWidth;
        }else if((srcWidth < srcHeight) && (srcHeight > desHeight)){

            ratio = (double)srcHeight / (double)desHeight;
        }

        if(ratio <= 0.0)
            ratio = 1.0;
        // A wide image scaled to the width can still be taller than the target.
        if(srcHeight / ratio > desHeight)
            ratio = (double)srcHeight / (double)desHeight;
        return ratio;
    }




}
