/*
 * Finds the share-image folder on external storage and writes bitmaps to files there as JPEG.
 */
package com.weldatra.paysdk.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** The folder the share images are saved in, ending in a separator. */
    public static String getRootFilePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/weldatra/";
    }

    public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
        File file = new File(path);
        // The path must have a parent folder, or getParentFile returns null. If mkdirs fails,
        // opening the stream throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes at quality 100. A false from compress becomes an IOException, and the stream
            // still closes.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("cannot write " + path);
            }
        }
    }
}
