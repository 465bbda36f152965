/*
 * Sums the sizes of files under the internal cache directory, plus the external one when storage
 * is mounted, and formats the total as text. Clearing walks the same directories and deletes
 * everything inside them but keeps the directories themselves. Both public calls go through
 * cacheDirs, so they cover the same set.
 */
package com.lordazo.view.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Measures and clears the app's cache directories (internal, and external when mounted).
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) {
        long size = 0;
        for (File dir : cacheDirs(context)) size += sizeOf(dir);
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : cacheDirs(context)) deleteContents(dir);
    }

    private static File[] cacheDirs(Context context) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        // getExternalCacheDir can return null even while mounted, and then only the internal
        // directory is used.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing or unreadable path; only plain files
        // add their length, so a missing directory adds 0.
        if (children == null) return file.isFile() ? file.length() : 0;
        long size = 0;
        for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Contents go first, because a directory can only be deleted once it is empty.
            deleteContents(child);
            child.delete();
        }
    }

    private static String formatSize(long size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        // Below 1 KB the byte count is shown as a double, so 512 gives "512.0Byte".
        if (size < 1024) return (double) size + "Byte";
        double value = size / 1024.0;
        int unit = 0;
        // One division per unit, stopping at TB: 5,242,880 bytes gives 5120 KB, then 5.0, so
        // "5.0MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
