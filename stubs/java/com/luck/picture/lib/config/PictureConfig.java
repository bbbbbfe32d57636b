// Stand-in for PictureSelector 2.x (the served v2.7.3-rc10 lacks calls the code makes): constants.
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** The request code the pickers use (MainActivity reads the same number, 188). */
    public static final int CHOOSE_REQUEST = 188;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    /** The result's extra: a Serializable List of LocalMedia. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
}
