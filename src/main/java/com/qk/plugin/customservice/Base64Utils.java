/*
 * Converts strings to and from Base64 through Android's Base64 with DEFAULT flags. Each method
 * returns null rather than throwing when UTF-8 is unsupported.
 */
package com.qk.plugin.customservice;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Utils {

    public static String encode(String str) {
        String encodeUTF8 = null;

        try {
            byte[] data = str.getBytes("utf-8");
            // DEFAULT adds line breaks to long output, so the encoded text may contain newlines.
            encodeUTF8 = new String(Base64.encode(data,Base64.DEFAULT));

        } catch (UnsupportedEncodingException e) {
        }
        return encodeUTF8;
    }
    public static String decode(String base64){
        String decodeUTF8 = null;

        try {
            byte[] data = base64.getBytes("utf-8");
            decodeUTF8 = new String(Base64.decode(data,Base64.DEFAULT));

        } catch (UnsupportedEncodingException e) {
        }
        return decodeUTF8;
    }
}
