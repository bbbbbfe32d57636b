/*
 * Reads text and listings from the app's assets. getFileString first passes a fresh stream to
 * getCode, which sniffs the encoding from the first two bytes and closes that stream, then reopens
 * the asset to decode it. containsFile and containsDir both search only the names at the assets
 * root, so they give the same answer for the same name.
 */
package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class QGGetAssetsUtils {
    /**
     * The file is opened twice, once to sniff its encoding and once to read. Lines are joined with
     * "\n" and reading stops after 200 lines; on IOException the text read so far is returned. The
     * asset is closed in each case.
     */
    public static String getFileString(Context context, String filePath) {
        StringBuffer sb = new StringBuffer();
        final AssetManager assetManager = context.getAssets();
        try {
            // If getCode fails it returns "", and InputStreamReader rejects that charset name with
            // UnsupportedEncodingException, an IOException, so the result is "".
            String code = getCode(assetManager.open(filePath));
            try (InputStream inputStream = assetManager.open(filePath)) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, code);
                BufferedReader bufReader = new BufferedReader(inputStreamReader);
                String line = bufReader.readLine();
                int i = 0;
                while (line != null){
                    i++;
                    if (i>= 2) sb.append("\n");
                    sb.append(line);
                    line = bufReader.readLine();
                    if (i == 200){
                        return sb.toString();
                    }
                }
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }

    public static String getCode(InputStream inputStream) {
        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(inputStream);
            // Forms a big-endian 16-bit value from the first two bytes, for example EF BB gives
            // 0xefbb and selects "UTF-8". A stream shorter than two bytes reads -1, so (-1 << 8) +
            // -1 = -257, which falls to "GBK".
            int p = (bin.read() << 8) + bin.read();
            String code = null;

            switch (p) {
                case 0xefbb:
                    code = "UTF-8";
                    break;
                case 0xfffe:
                    code = "Unicode";
                    break;
                case 0xfeff:
                    code = "UTF-16BE";
                    break;
                default:
                    code = "GBK";
            }
            inputStream.close();
            return code;
        } catch (IOException e) {
        }
        return "";
    }

    /**
     * 获取assets下指定目录中的文件数量
     */
    public static int getFolderSize(Context context, String path) {
        try {
            return context.getAssets().list(path).length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 判断assets文件夹中是否包含此文件
     */
    public static boolean containsFile(Context context, String fileName) {
        try {
            return Arrays.asList(context.getAssets().list("")).contains(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 判断assets文件夹中是否包含此文件夹
     */
    public static boolean containsDir(Context context, String dirName) {
        try {
            return Arrays.asList(context.getAssets().list("")).contains(dirName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
