/*
 * PNG is lossless, so the quality argument of 100 is ignored, and an existing file is overwritten.
 */
package io.aida.plato.utils.images;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes a bitmap to a file as PNG. */
public final class BitmapSaver {
    private BitmapSaver() {
    }

    public static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress signals failure by returning false, which becomes an IOException;
            // try-with-resources closes the stream either way.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("Cannot write " + file);
        }
    }
}
