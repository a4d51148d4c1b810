/*
 * Reads and writes whole text files. saveToLocalFile and readLocalFile resolve a bare file name
 * under the activity's private files directory. init must store the activity first; until then
 * both local variants return null. IO errors are only logged: a read then yields an empty string
 * and a write is silently abandoned.
 */
package com.sollatro.app;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Files helper
 * readFile
 * writeFile
 * saveToLocalFile
 * readLocalFile
 */
public class FilesHelper {
    private static FilesHelper instance;
    private AppActivity activity = null;

    private FilesHelper() {
    }

    static FilesHelper getInstance() {
        if (instance == null) {
            instance = new FilesHelper();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        Logger.debug("FilesHelper", "init");
        this.activity = activity;
    }

    public String readFile(File file) {
        String info = "";
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            // Reads the entire file into one array sized from its length.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            // Bytes are decoded with the platform default charset, matching writeFile's getBytes.
            info = new String(bytes);
        } catch (IOException e) {
            Logger.warn("FilesHelper", "readInstallationFile err " + e.toString());
        }

        return info;
    }

    public void writeFile(File file, String info) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Opening the stream already creates or truncates the file, so empty info leaves a
            // zero-length file.
            if (!info.isEmpty()) {
                out.write(info.getBytes());
            }
        } catch (IOException e) {
            Logger.error("FilesHelper", "writeInstallationFile err " + e.toString());
        }
    }

    /**
     * Returns the path written, "<filesDir>/" plus the name, e.g. "<filesDir>/a.txt"; returns null
     * for an empty name or before init.
     */
    public String saveToLocalFile(String info, String fileName) {
        Log.d("FilesHelper", "saveInfoToLocalFile fileName: " + fileName);
        if(fileName.isEmpty()) {
            Logger.warn("FilesHelper", "saveInfoToLocalFile: filename is empty");
            return null;
        }

        if(activity == null) {
            Logger.warn("FilesHelper", "mContent is null");
            return null;
        }

        String filePath = activity.getFilesDir() + "/" + fileName;
        writeFile(new File(filePath), info);
        return filePath;
    }

    /**
     * Returns null for an empty name or before init, and an empty string when the file is missing
     * or unreadable.
     */
    public String readLocalFile(String fileName) {
        Log.d("FilesHelper", "getLocalFileData fileName:" + fileName);
        if(fileName.isEmpty()) {
            Logger.warn("FilesHelper", "getLocalFileData: filename is empty");
            return null;
        }

        if(activity == null) {
            Logger.warn("FilesHelper", "mContent is null");
            return null;
        }

        String filePath = activity.getFilesDir() + "/" + fileName;
        return readFile(new File(filePath));
    }
}
