// Stand-in for PictureSelector 2.x (the served v2.7.3-rc10 lacks calls the code makes): the picker's settings.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * The system picker takes the MIME type, single or multiple choice and the camera; the other
 * settings (a camera tile in the gallery, preview, compression, preselected files, minimum
 * count) are accepted and have no effect in this stand-in.
 */
public class PictureSelectionModel {

    private final PictureSelector selector;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 9;
    private boolean gif = true;

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        this.selector = selector;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        return this;
    }

    /** false leaves GIF files out of the result. */
    public PictureSelectionModel isGif(boolean enable) {
        gif = enable;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        return this;
    }

    public PictureSelectionModel compressMaxKB(int kb) {
        return this;
    }

    public PictureSelectionModel compressGrade(int grade) {
        return this;
    }

    public PictureSelectionModel compressMode(int mode) {
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        if (mode == PictureConfig.SINGLE) {
            maxSelectNum = 1;
        }
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_MIME_TYPE, mimeType);
        intent.putExtra(PickerActivity.EXTRA_CAMERA, camera);
        intent.putExtra(PickerActivity.EXTRA_MAX, maxSelectNum);
        intent.putExtra(PickerActivity.EXTRA_GIF, gif);
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
