package com.sollatro.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Permissions, the installation id and device facts for the script.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    private static final String INSTALLATION = "INSTALLATION";
    private static PermissionUtil instance;
    private AppActivity activity = null;

    private PermissionUtil() {
    }

    static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * needStoragePermission, openAppSettings and sendSms use this activity, so init must come
     * first.
     */
    public void init(AppActivity activity) {
        Logger.debug(TAG, "init");
        this.activity = activity;
    }

    public AppActivity getActivity() {
        return activity;
    }

    /**
     * True while external storage may not be written.
     */
    public boolean needStoragePermission() {
        // On API levels before runtime permissions, a permission declared in the manifest counts
        // as granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The id kept in the installation file; a random one is made and saved the first time.
     */
    public String getUUID() {
        String uuid = FilesHelper.getInstance().readLocalFile(INSTALLATION);
        // An empty file counts as missing, so a new id replaces it.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // Later calls read this saved id, so it stays the same until the file is removed.
            FilesHelper.getInstance().saveToLocalFile(uuid, INSTALLATION);
        }
        return uuid;
    }

    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:<name>" URI points the settings screen at this app.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public void sendSms(String phone, String message) {
        // smsto: opens a messaging app with the text filled in; nothing is sent from here.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }

    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            Logger.error(TAG, e.toString());
        }
        // After a JSON error, the keys put so far are still returned.
        return info.toString();
    }
}
