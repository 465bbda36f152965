package com.syrimex.myss.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * New empty files in the app's external files directory (other apps such as the camera, the crop
 * screen and the download manager write into them), or in the cache directory when there is no
 * external storage.
 */
public class FileUtils {

    public static File createTmpFile(Context context) throws IOException {
        return File.createTempFile("IMG_", ".jpg", dir(context, Environment.DIRECTORY_PICTURES));
    }

    public static File createDownloadTmpFile(Context context) throws IOException {
        return File.createTempFile("update_", ".apk", dir(context, Environment.DIRECTORY_DOWNLOADS));
    }

    private static File dir(Context context, String type) throws IOException {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }
}
