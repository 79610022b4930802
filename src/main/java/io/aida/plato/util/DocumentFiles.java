/*
 * Gives each level its own folder tree and creates folders on first use; documents and images go
 * under the app's files dir, temp under the cache dir, which the system may clear.
 */
package io.aida.plato.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import io.aida.plato.Level;

/** The app's folders per level: downloaded documents, picked images and temporary files. */
public final class DocumentFiles {
    private DocumentFiles() {
    }

    private static File dir(File root, Level level, String name) throws IOException {
        // Example: level id "demo" and name "images" give <files dir>/levels/demo/images.
        File dir = new File(root, "levels/" + level.getLevelId() + "/" + name);
        // mkdirs also creates missing parents; an existing directory is reused, and any failure to
        // create one becomes an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        return dir;
    }

    public static File getDocumentsDir(Context context, Level level) throws IOException {
        return dir(context.getFilesDir(), level, "documents");
    }

    public static File imagesDir(Context context, Level level) throws IOException {
        return dir(context.getFilesDir(), level, "images");
    }

    public static File tempDir(Context context, Level level) throws IOException {
        return dir(context.getCacheDir(), level, "temp");
    }
}
