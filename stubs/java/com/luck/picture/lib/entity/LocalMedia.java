// Stand-in for PictureSelector 2.x (the served v2.7.3-rc10 lacks calls the code makes): a picked file, copied into the app's cache.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {

    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    /** Picked files are not compressed by this stand-in. */
    public boolean isCompressed() {
        return false;
    }

    /**
     * Always null here; the library gives the compressed file's path.
     */
    public String getCompressPath() {
        return null;
    }

    public String getPath() {
        return path;
    }

    /** The MIME type, for example "image/jpeg" or "video/mp4". */
    public String getPictureType() {
        return pictureType;
    }
}
