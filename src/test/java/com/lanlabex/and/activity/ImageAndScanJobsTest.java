package com.lanlabex.and.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.utils.GBUtils;
import com.luck.picture.lib.PickerActivity;
import com.quicksdkzxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Images (the page's picker -> MainActivity's result 188 -> upload -> the page) and QR scan
 * (callQRCamera -> camera permission -> CaptureActivity -> result 10009 -> the page).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageAndScanJobsTest {

    private Application app;
    private MainActivity activity;
    private WebView page;

    @Before
    public void setUp() {
        BoxPage.serve();
        app = RuntimeEnvironment.getApplication();
        // Saved before the activity is built, so it is already set when MainActivity starts.
        GBUtils.saveString(app, "agreenProvince", "1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.findViewById(GBUtils.getResId(activity, "R.id.mainWebview"));
    }

    // ---------------- images ----------------

    /** A picture in the phone's storage, as the system picker hands it over. */
    private Uri picture(String name, int width, int height, int color) throws Exception {
        // One flat colour, so after upload any pixel can stand for the whole picture.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; the server sends back JPEG, which is
            // why colour checks later allow a margin.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs the picker MainActivity opened: it asks the system picker, which answers with
     * systemResult; then the picker's answer goes back to MainActivity.
     */
    private void pick(int systemResultCode, Intent systemResult) {
        // MainActivity must open PickerActivity with request code 188. The picker in turn starts
        // ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(188, opened.requestCode);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, opened.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        // The picker gets the system answer first, because its own result code and intent are only
        // set once it has handled that answer.
        shadowOf(picker).receiveResult(system.intent, systemResultCode, systemResult);
        shadowOf(activity).receiveResult(opened.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    private JSONObject pageAnswer() throws Exception {
        // The callback comes only after the upload. lastCallback may throw before the page has
        // answered, and that counts as not there yet.
        BoxPage.await(() -> {
            try {
                return BoxPage.lastCallback(page) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return BoxPage.lastCallback(page);
    }

    /** The picture the server stored at url, read back over http. */
    private static Bitmap stored(String url) throws Exception {
        // The whole body is read before the content type is checked. The picture comes back as
        // JPEG whatever format was picked.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            assertEquals("image/jpeg", connection.getContentType());
            return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        }
    }

    @Test
    public void selectImageUploadsThePickedPicturesAndThePageGetsTheirUrls() throws Exception {
        // selectImage answers the page with "" at once; the picture URLs arrive later through the
        // callback.
        assertEquals("", BoxPage.call(page, "{\"action\":\"selectImage\",\"params\":{\"type\":\"feedback\","
                + "\"rate\":\"80\",\"maxSelectNum\":\"2\",\"fileType\":[\"image\"]}}"));
        // Several picked files come back as ClipData, not as the intent's data. The label of the
        // first item is left empty.
        ClipData two = ClipData.newRawUri("", picture("red.png", 64, 48, Color.RED));
        two.addItem(new ClipData.Item(picture("blue.png", 30, 40, Color.BLUE)));
        Intent picked = new Intent();
        picked.setClipData(two);
        pick(Activity.RESULT_OK, picked);

        JSONObject answer = pageAnswer();
        assertEquals("selectImage", answer.getString("action"));
        assertEquals("feedback", answer.getJSONObject("params").getString("type"));
        JSONArray paths = answer.getJSONObject("params").getJSONArray("path");
        // The paths keep the pick order: red 64x48 first, blue 30x40 second. The sizes differ, so
        // a swap would fail the size checks.
        assertEquals(2, paths.length());
        Bitmap red = stored(paths.getString(0));
        assertEquals(64, red.getWidth());
        assertEquals(48, red.getHeight());
        int pixel = red.getPixel(10, 10);
        // JPEG shifts colours a little, so pure red is checked as red > 240 and green, blue < 16,
        // not as an exact match.
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        Bitmap blue = stored(paths.getString(1));
        assertEquals(30, blue.getWidth());
        assertEquals(40, blue.getHeight());
    }

    @Test
    public void chooseDetailScreenshotUploadsOnePicture() throws Exception {
        BoxPage.call(page, "{\"action\":\"onChooseDetailScreenshot\",\"params\":{\"maxSelectNum\":\"1\"}}");
        // A single pick comes back through setData, not ClipData; both forms must reach the
        // upload.
        pick(Activity.RESULT_OK, new Intent().setData(picture("shot.png", 72, 128, Color.GREEN)));

        JSONArray paths = pageAnswer().getJSONObject("params").getJSONArray("path");
        assertEquals(1, paths.length());
        Bitmap shot = stored(paths.getString(0));
        assertEquals(72, shot.getWidth());
        assertEquals(128, shot.getHeight());
    }

    @Test
    public void cancelledPickGivesThePageNothing() throws Exception {
        BoxPage.call(page, "{\"action\":\"selectImage\",\"params\":{\"type\":\"writeThread\",\"rate\":\"80\","
                + "\"maxSelectNum\":\"1\",\"fileType\":[\"image\"]}}");
        pick(Activity.RESULT_CANCELED, null);
        // Runs everything posted on the main thread first, so a callback that was going to come
        // would already be there.
        ShadowLooper.idleMainLooper();
        assertNull(BoxPage.lastCallback(page));
    }

    // ---------------- QR scan ----------------

    /** Runs the scanner MainActivity opened (reading text) and hands its result back. */
    private void scan(String text) {
        // Taken before the result is delivered, so scanned() can wait for a load newer than this
        // one.
        pageBefore = shadowOf(page).getLastLoadedUrl();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(10009, opened.requestCode);
        // Set before create(), because CaptureActivity settles its result while it is being
        // created. A null text stands for a failed read.
        CaptureActivity.setNextResult(text);
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, opened.intent).create().get();
        shadowOf(activity).receiveResult(opened.intent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
    }

    /** The app asked Android for a permission (Android's dialog), and opened nothing else. */
    private void askedByAndroid() {
        // Robolectric records requestPermissions as a started activity with this action. The empty
        // queue after it shows the camera was not opened before permission was given.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    /**
     * Written by scan(), read by scanned().
     */
    private String pageBefore;

    private String scanned() throws Exception {
        // lastCallback still holds the previous scan's answer, so waiting for it to be non-null
        // would pass at once. The loaded URL has to change instead.
        BoxPage.await(() -> !shadowOf(page).getLastLoadedUrl().equals(pageBefore));
        JSONObject answer = BoxPage.lastCallback(page);
        assertEquals("callQRCamera", answer.getString("action"));
        return answer.getJSONObject("params").getString("data");
    }

    @Test
    public void callQrCameraAsksForTheCameraThenThePageGetsTheScannedText() throws Exception {
        String callQr = "{\"action\":\"callQRCamera\"}";
        BoxPage.call(page, callQr);
        askedByAndroid();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Granted in the application before the result is delivered, so the second callQRCamera
        // finds the permission and skips asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        scan("https://box.example/invite?code=8848");
        assertEquals("https://box.example/invite?code=8848", scanned());

        // granted now: the camera opens straight away
        BoxPage.call(page, callQr);
        scan("WIFI:S:gamebox;T:WPA;P:12345678;;");
        assertEquals("WIFI:S:gamebox;T:WPA;P:12345678;;", scanned());

        // nothing readable in front of the camera
        BoxPage.call(page, callQr);
        scan(null);
        // An unreadable code gives the page the text "QR Fail" rather than no answer.
        assertEquals("QR Fail", scanned());
    }

    @Test
    public void callQrCameraWithTheCameraRefusedOpensNothing() throws Exception {
        BoxPage.call(page, "{\"action\":\"callQRCamera\"}");
        askedByAndroid();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        // A refusal leaves "0" under requestPermissions, and the page hears nothing.
        assertEquals("0", GBUtils.getString(activity, "requestPermissions"));
        assertNull(BoxPage.lastCallback(page));
    }
}
