package com.qk.plugin.customservice.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * A file path for the uri: a file:// uri's own path; for a content:// uri, a copy of its
     * content in the cache directory under its display name. null when it cannot be read.
     */
    public static String getFilePathFromURI(Context context, Uri contentUri) {
        // A file uri already names a path, so no copy is made.
        if (ContentResolver.SCHEME_FILE.equals(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        String fileName = getFileName(context, contentUri);
        if (fileName == null) {
            return null;
        }
        // The same display name maps to the same cache file, so a later copy overwrites an earlier
        // one.
        File copyFile = new File(context.getCacheDir(), fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(contentUri);
            // openInputStream may give null when the provider has nothing to open.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(copyFile);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // This is reached only after the whole content has been copied.
            return copyFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Errors while closing are only logged. The path or null already chosen is still
            // returned.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String getFileName(Context context, Uri uri) {
        String name = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // When moveToFirst() is false there are no rows, so the name falls back to the
                // uri's last segment.
                if (index >= 0 && cursor.moveToFirst()) {
                    name = cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // Only the last segment is kept, so the copy stays inside the cache directory.
        return name == null ? null : new File(name).getName();
    }
}
