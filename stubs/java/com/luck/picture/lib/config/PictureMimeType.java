// Stand-in for PictureSelector 2.x (the served v2.7.3-rc10 lacks calls the code makes): what to pick, and the kind of a picked file.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** pictureType is the file's MIME type, for example "image/gif". */
    public static boolean isGif(String pictureType) {
        return "image/gif".equals(pictureType);
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }
}
