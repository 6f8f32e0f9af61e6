/*
 * Reads a file's byte length and turns byte counts into short display strings; the loader uses
 * both to drop empty files and to fill each item's size text.
 */
package com.telmelio.puszz.pictu.picker;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class PickerFileUtil {

    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                // The length comes from the stream's channel; a missing file or any exception
                // leaves 0, which callers treat as a file to skip.
                try (FileInputStream fis = new FileInputStream(file)) {
                    size = fis.getChannel().size();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String formatSize(long size) {
        // "#.00" keeps two decimals, so 512 gives "512.00B" and 1536 gives 1536/1024 = 1.5,
        // printed "1.50KB"; zero is caught first and returns "0B".
        DecimalFormat format = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return format.format((double) size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format((double) size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format((double) size / (1024 * 1024)) + "MB";
        } else {
            return format.format((double) size / (1024 * 1024 * 1024)) + "GB";
        }
    }
}
