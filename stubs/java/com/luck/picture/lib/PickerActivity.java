// Stand-in for PictureSelector 2.x (the served v2.7.3-rc10 lacks calls the code makes): the picker screen, handing over to the system's picker or camera.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the system's picker (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE /
 * ACTION_VIDEO_CAPTURE), copies what comes back into the app's cache (cache/picker/) and finishes
 * with RESULT_OK and the files as LocalMedia under PictureConfig.EXTRA_RESULT_SELECTION, or with
 * RESULT_CANCELED when nothing was picked.
 */
public class PickerActivity extends Activity {

    private static final String TAG = "PickerActivity";
    static final String EXTRA_MIME_TYPE = "picker_mime_type";
    static final String EXTRA_CAMERA = "picker_camera";
    static final String EXTRA_MAX = "picker_max";
    static final String EXTRA_GIF = "picker_gif";
    private static final String STATE_PHOTO_URI = "picker_photo_uri";
    private static final int REQUEST_SYSTEM = 1;

    private Uri mPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable(STATE_PHOTO_URI);
            return;
        }
        int mimeType = getIntent().getIntExtra(EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            if (mimeType == PictureMimeType.ofVideo()) {
                intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A full-size photo goes to a new MediaStore entry; without one the camera
                // returns a thumbnail.
                try {
                    mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new ContentValues());
                } catch (RuntimeException e) {
                    mPhotoUri = null;
                }
                if (mPhotoUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                }
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeType == PictureMimeType.ofImage()) {
                intent.setType("image/*");
            } else if (mimeType == PictureMimeType.ofVideo()) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1);
        }
        startActivityForResult(intent, REQUEST_SYSTEM);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_PHOTO_URI, mPhotoUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM) {
            return;
        }
        ArrayList<LocalMedia> picked = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            try {
                collect(data, picked);
            } catch (IOException e) {
                Log.e(TAG, "reading the picked files failed", e);
                picked.clear();
            }
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, (Serializable) picked));
        }
        finish();
    }

    private void collect(Intent data, List<LocalMedia> picked) throws IOException {
        int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        boolean gif = getIntent().getBooleanExtra(EXTRA_GIF, true);
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (mPhotoUri != null) {
            uris.add(mPhotoUri);
        } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            File file = newFile("jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            picked.add(new LocalMedia(file.getPath(), "image/jpeg"));
        }
        for (Uri uri : uris) {
            if (picked.size() >= max) {
                break;
            }
            String type = getContentResolver().getType(uri);
            if (type == null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
            }
            if (!gif && PictureMimeType.isGif(type)) {
                continue;
            }
            String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            File file = newFile(extension == null ? "bin" : extension);
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            picked.add(new LocalMedia(file.getPath(), type));
        }
    }

    private File newFile(String extension) {
        File dir = new File(getCacheDir(), "picker");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + dir.list().length + "." + extension);
    }
}
