package com.qk.plugin.customservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanlabex.app.R;
import com.qk.plugin.customservice.Base64Utils;
import com.qk.plugin.customservice.CustomServiceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The customer-service plugin's utilities as its chat screen and bean call them: Base64 text,
 * asset reading, URL parts and meta-data, its preferences file and the bean's, resources by name,
 * host-SDK values and the storage permission check.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceUtilsTest {

    @Test
    public void base64RoundTripsUtf8TextWithLineBreaks() {
        String encoded = Base64Utils.encode("客服 hello");
        // The encoding ends with a line break. Expected text must keep the trailing "\n", and
        // decode accepts it.
        assertEquals("5a6i5pyNIGhlbGxv\n", encoded);
        assertEquals("客服 hello", Base64Utils.decode(encoded));
    }

    @Test
    public void assetsReaderSniffsTheMarkAndAnswersEmptyForWhatIsNotThere() {
        // The byte-order mark picks the charset: EF BB BF is UTF-8, FF FE is "Unicode", FE FF is
        // UTF-16BE.
        assertEquals("UTF-8", QGGetAssetsUtils.getCode(new ByteArrayInputStream(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf, 'a'})));
        assertEquals("Unicode", QGGetAssetsUtils.getCode(new ByteArrayInputStream(new byte[]{(byte) 0xff, (byte) 0xfe, 'a', 0})));
        assertEquals("UTF-16BE", QGGetAssetsUtils.getCode(new ByteArrayInputStream(new byte[]{(byte) 0xfe, (byte) 0xff, 0, 'a'})));
        // Text with no mark is read as GBK.
        assertEquals("GBK", QGGetAssetsUtils.getCode(new ByteArrayInputStream(new byte[]{'a', 'b'})));

        Context context = RuntimeEnvironment.getApplication();
        // Missing assets give an empty string, zero size or false, not an exception.
        assertEquals("", QGGetAssetsUtils.getFileString(context, "cs/none.txt"));
        assertEquals(0, QGGetAssetsUtils.getFolderSize(context, "cs-none"));
        assertFalse(QGGetAssetsUtils.containsFile(context, "none.txt"));
        assertFalse(QGGetAssetsUtils.containsDir(context, "cs-none"));
    }

    @Test
    public void urlUtilsSplitsTheQueryNamesTheLastSegmentAndReadsMetaData() throws Exception {
        String url = "http://cdn.app-host.example/v/Clip.mp4?Key=Abc12&size=3&flag";
        // The key matches regardless of case, and the value comes back lower-cased: "Key=Abc12"
        // gives "abc12".
        assertEquals("abc12", UrlUtils.getParam(url, "key"));
        Map<String, String> params = UrlUtils.urlSplit(url);
        assertEquals("3", params.get("size"));
        // A name without "=" maps to an empty string.
        assertEquals("", params.get("flag"));
        // A URL with no query gives an empty map.
        assertTrue(UrlUtils.urlSplit("http://cdn.app-host.example/v/clip.mp4").isEmpty());
        // Everything after the last "/" is returned, including the query.
        assertEquals("Clip.mp4?Key=Abc12&size=3&flag", UrlUtils.getLastName(url));
        assertEquals("b.png", UrlUtils.getLastName("http://cdn.app-host.example/a/b.png"));

        Application app = RuntimeEnvironment.getApplication();
        // Missing meta-data reads as "0".
        assertEquals("0", UrlUtils.getMetaData(app, "qk_channel"));
        Bundle metaData = new Bundle();
        metaData.putString("qk_channel", "a_123");
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The stored "a_123" is read back as "123".
        assertEquals("123", UrlUtils.getMetaData(app, "qk_channel"));
        assertEquals("0", UrlUtils.getMetaData(app, "qk_other"));
    }

    @Test
    public void sharePreferenceUtilKeepsValuesInItsOwnFile() {
        Context context = RuntimeEnvironment.getApplication();
        SharePreferenceUtil.init(context);
        SharePreferenceUtil.put("name", "guest");
        SharePreferenceUtil.put("count", 3);
        // a boxed Long: a plain long literal would pick put(String, float)
        SharePreferenceUtil.put("time", Long.valueOf(42L));
        SharePreferenceUtil.put("sound", true);
        SharePreferenceUtil.put("rate", 0.5f);
        // The values live in the file "qk_sdk_share", apart from the app's other preferences.
        SharedPreferences file = context.getSharedPreferences("qk_sdk_share", Context.MODE_PRIVATE);
        assertEquals("guest", file.getString("name", null));
        assertEquals("guest", SharePreferenceUtil.get("name"));
        assertEquals(3, SharePreferenceUtil.getInt("count"));
        assertEquals(Long.valueOf(42L), SharePreferenceUtil.getLong("time"));
        assertTrue(SharePreferenceUtil.getBoolean("sound"));
        assertEquals(0.5f, SharePreferenceUtil.getFloat("rate"), 0f);

        SharePreferenceUtil.remove("name");
        assertFalse(SharePreferenceUtil.contains("name"));
        // get answers "" for a missing key, while getString returns the default it is given.
        assertEquals("", SharePreferenceUtil.get("name"));
        assertEquals("none", SharePreferenceUtil.getString("name", "none"));
        SharePreferenceUtil.clear();
        // After clear, getInt falls back to 0 unless another default is given.
        assertEquals(0, SharePreferenceUtil.getInt("count"));
        assertEquals(7, SharePreferenceUtil.getInt("count", 7));
    }

    @Test
    public void aSavedBeanComesBackWithPhotoUploadTurnedOff() {
        Context context = RuntimeEnvironment.getApplication();
        CustomServiceBean bean = new CustomServiceBean();
        bean.setShowUploadPhoto(false);
        CustomServiceBean.saveToSharedPreferences(context, bean);
        // false must survive the round trip.
        assertFalse(CustomServiceBean.getFromSharedPreferences(context).isShowUploadPhoto());
    }

    @Test
    public void resourcesAreFoundByNameAndAnUnknownNameIsZero() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.anim.qk_cs_in_from_bottom, QKResourceUtil.getAnimId(context, "qk_cs_in_from_bottom"));
        assertEquals(R.layout.qk_cs_activity_chat, QKResourceUtil.getLayoutId(context, "qk_cs_activity_chat"));
        assertEquals(0, QKResourceUtil.getLayoutId(context, "qk_cs_none"));
        // The lookup depends on the resource type. An anim name asked for as a drawable is 0.
        assertEquals(0, QKResourceUtil.getDrawableId(context, "qk_cs_in_from_bottom"));
    }

    @Test
    public void paramUtilsKeepsAGivenCodeFallsBackWithoutAHostSdkAndKeepsOneSessionId() {
        assertEquals("P100", ParamUtils.getProductCode("P100"));
        // no QuickSDK / QuickGame host SDK in this app
        assertEquals("0", ParamUtils.getProductCode(""));
        assertEquals("", ParamUtils.getJuHeUid());
        assertEquals("", ParamUtils.getJuHeToken());
        assertEquals("", ParamUtils.getJuHeProductCode());
        assertEquals("", ParamUtils.getJuHeChannelType());
        assertEquals("", ParamUtils.getQuickGameUID());
        assertEquals("", ParamUtils.getQuickGameToken());
        assertEquals("", ParamUtils.getQuickGameProductCode());

        String session = ParamUtils.getSessionID();
        // The session id is nine digits and stays the same for the rest of the process.
        assertTrue(session, session.matches("[0-9]{9}"));
        assertEquals(session, ParamUtils.getSessionID());
    }

    @Test
    public void permissionUtilsReportsTheStorageCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        Callback callback = new Callback() {
            @Override
            public void onFailed(String message) {
                answers.add("failed");
            }

            @Override
            public void onSuccess() {
                answers.add("ok");
            }
        };
        // The first check runs without the permission and fails. The second runs after the grant
        // and succeeds.
        PermissionUtils.CheckPermissions(activity, callback);
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionUtils.CheckPermissions(activity, callback);
        assertEquals("[failed, ok]", answers.toString());
        // isPermission is static and is left true after the successful check.
        assertTrue(PermissionUtils.isPermission);
    }
}
