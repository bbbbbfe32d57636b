package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CommonUtils {

    /**
     * The device's maker and model, such as "Google Pixel 5".
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The language of the current locale, such as "zh" or "en".
     */
    public static String getLocalLang(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * True only when there is an active network and it reports connected. No active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Decodes the Base64 image data and writes it to &lt;external storage&gt;/dir/name.
     */
    public static void base64_Image(String base64, String dir, String name) throws IOException {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // exists() is checked first because mkdirs() returns false for a folder that is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // A file of the same name in the folder is overwritten.
        FileOutputStream fos = new FileOutputStream(new File(folder, name));
        try {
            fos.write(bytes);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * The file as a data URI, "data:&lt;mime&gt;;base64,...", with the image type read from the
     * file's own header (GIFs stay GIFs).
     */
    public static String file2Base64(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are decoded just to learn the type. outMimeType
        // stays null when BitmapFactory cannot read the file.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        String mime = options.outMimeType != null ? options.outMimeType : "application/octet-stream";

        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // NO_WRAP keeps the whole data URI on one line.
        return "data:" + mime + ";base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The bitmap as a JPEG data URI. count is how many images go to the page together: the more
     * there are, the lower the quality (90 for one, 10 less for each further one, at least 50),
     * so a batch stays small.
     */
    public static String bitmap2Base64(Bitmap bitmap, int count) {
        // count 1 gives 90, count 3 gives 70, and count 5 or more gives 50. count 0 gives 100.
        int quality = Math.max(90 - (count - 1) * 10, 50);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
