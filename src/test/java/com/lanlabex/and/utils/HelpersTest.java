package com.lanlabex.and.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.hjq.permissions.Permission;
import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.quicksdk.net.InitData;
import com.quicksdk.net.QGCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import boxserver.BoxServer;

/**
 * The helpers of com.lanlabex.and.utils that no screen calls, run as a caller would: the crash
 * report's uid, the OAID helpers, the permission helper, the hot-fix dex store, network, sizes and
 * the activity check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpersTest {

    /**
     * A fresh activity for each test, built after BoxPage.serve().
     */
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        BoxPage.serve();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // the explanation dialog is kept in a static field
        if (PermissionsDescriptionDialog.dialog != null) {
            // Dismissed and nulled so the next test starts without it. The permission tests assert
            // it is null once answered.
            PermissionsDescriptionDialog.dialog.dismiss();
            PermissionsDescriptionDialog.dialog = null;
        }
    }

    @Test
    public void aCrashReportCarriesTheUidTheAppSavedAtSignIn() throws Exception {
        // as QuickJsInterface saves it after a login
        GBUtils.saveString(activity, "uid", "1001");
        // Kept so the finally block can restore the JVM-wide handler for the tests that follow.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // the system's handler ends the process: the report must be in by then
        final List<Integer> reportsAtExit = new ArrayList<>();
        // Set before initCrashHandler, so this is the handler QGCrashHandler passes on to. Seeing
        // [1] shows the report reached the server before that hand-off.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reportsAtExit.add(BoxServer.crashReports().size()));
        try {
            QGCrashHandler.getInstance().initCrashHandler(activity);
            // Called directly rather than thrown, so the test thread keeps running.
            QGCrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertEquals("[1]", reportsAtExit.toString());
            assertEquals("1001", BoxServer.crashReports().get(0).get("uid"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void miitHelperAnswersOaidZeroOnADeviceWithoutProviderAndPassesOnWhatTheSdkFinds() throws Exception {
        final List<String> ids = new ArrayList<>();
        final MiitHelper helper = new MiitHelper((oaid, vaid, aaid) -> ids.add(oaid + "|" + vaid + "|" + aaid));
        // no certificate saved yet: the SDK is asked all the same and finds no OAID
        helper.getDeviceIds(activity);
        // With no provider the helper answers oaid "0" with empty vaid and aaid, joined here as
        // "0||".
        assertEquals("[0||]", ids.toString());
        ids.clear();

        // as MainActivity.getOaidCert does: fetch the certificate, then ask for the ids
        NetUtil.getOaidCert(activity, Constant.BOX_HOST + "/files/cert/com.lanlabex.app.cert.pem", new QGCallBack() {
            @Override
            public void onSuccess(String data) {
                // Asks for the ids only once the certificate has been fetched.
                helper.getDeviceIds(activity);
            }

            @Override
            public void onSuccess(InitData data) {
            }

            @Override
            public void onFailed(String error) {
                ids.add("failed " + error);
            }
        });
        // Waits until either callback has added an entry.
        BoxPage.await(() -> !ids.isEmpty());
        assertEquals("0||", ids.get(0));
        // The fetched certificate can be read back from the files dir in PEM form.
        assertTrue(MiitHelper.loadPemFromtFilesDir(activity, "").startsWith("-----BEGIN CERTIFICATE-----"));

        // a phone maker's provider answers through onSupport
        helper.onSupport(supplier("oaid-1", "vaid-1", "aaid-1"));
        assertEquals("oaid-1|vaid-1|aaid-1", ids.get(1));
        // A null supplier is ignored and adds no entry.
        helper.onSupport(null);
        assertEquals(2, ids.size());
    }

    @Test
    public void miitHelper1PassesOnTheIdsTheSdkAnswers() {
        final List<String> ids = new ArrayList<>();
        MiitHelper1 helper = new MiitHelper1((oaid, vaid, aaid) -> ids.add(oaid + "|" + vaid + "|" + aaid));
        // as torrora's MainActivity.initMsa: no provider on this device, so nothing is answered
        helper.getDeviceIds(activity);
        assertTrue(ids.isEmpty());
        // a device whose identifier service answers: the SDK's answer reaches OnIdsAvalid
        MdidSdkHelper.InitCert(activity, "cert");
        // A static answer for the SDK. It is cleared in finally so other tests again see no
        // provider.
        MdidSdkHelper.deviceIds = new String[]{"oaid-1", "vaid-1", "aaid-1"};
        try {
            helper.getDeviceIds(activity);
        } finally {
            MdidSdkHelper.deviceIds = null;
        }
        assertEquals("[oaid-1|vaid-1|aaid-1]", ids.toString());
        // An unsupported answer with no supplier adds nothing.
        helper.OnSupport(false, null);
        assertEquals(1, ids.size());
    }

    @Test
    public void phonePermissionExplainsAsksAndReportsTheGrant() {
        final List<Boolean> answers = new ArrayList<>();
        // as MainActivity.requestPermission1 calls it
        PermissionsUtlis.phoneStatePermissisons(activity, Manifest.permission.READ_PHONE_STATE, answers::add);
        // Lets the posted explanation dialog show.
        ShadowLooper.idleMainLooper();
        assertTrue(PermissionsDescriptionDialog.dialog.isShowing());

        String[] asked = answer(true, Manifest.permission.READ_PHONE_STATE);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        assertEquals(1, answers.size());
        assertTrue(answers.get(0));
        // Once answered, the dialog is dismissed and its static field cleared.
        assertNull(PermissionsDescriptionDialog.dialog);
    }

    @Test
    public void storagePermissionReportsADenialOrAPartGrantAndHidesTheExplanation() {
        final List<Boolean> answers = new ArrayList<>();
        PermissionsUtlis.cunChuPermissisons(activity, Permission.Group.STORAGE, answers::add);
        ShadowLooper.idleMainLooper();
        assertTrue(PermissionsDescriptionDialog.dialog.isShowing());
        answer(false, Permission.Group.STORAGE);
        assertEquals(1, answers.size());
        assertFalse(answers.get(0));
        assertNull(PermissionsDescriptionDialog.dialog);

        // phone state held, storage refused: the form MainActivity uses on Android 11 and later
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionsUtlis.cunChuPermissisons(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE, answers::add);
        ShadowLooper.idleMainLooper();
        answer(false, Permission.Group.STORAGE);
        assertEquals(2, answers.size());
        assertFalse(answers.get(1));
        // A refusal on this path stores "0" under requestPermissions.
        assertEquals("0", GBUtils.getString(activity, "requestPermissions"));
        assertNull(PermissionsDescriptionDialog.dialog);
    }

    @Test
    public void storagePermissionReportsARefusalOfAllAndAnswersAtOnceWhenHeld() {
        final List<Boolean> answers = new ArrayList<>();
        // phone state and storage both refused, as MainActivity asks on Android 11 and later
        PermissionsUtlis.cunChuPermissisons(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE, answers::add);
        ShadowLooper.idleMainLooper();
        // Denying phone state with storage never granted leaves both refused.
        answer(false, Manifest.permission.READ_PHONE_STATE);
        assertEquals("[false]", answers.toString());

        // already held: answered at once, with no explanation left on the screen
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Everything is held, so both calls answer true without asking and no dialog is left open.
        PermissionsUtlis.cunChuPermissisons(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE, answers::add);
        PermissionsUtlis.cunChuPermissisons(activity, Permission.Group.STORAGE, answers::add);
        ShadowLooper.idleMainLooper();
        assertEquals("[false, true, true]", answers.toString());
        assertNull(PermissionsDescriptionDialog.dialog);
    }

    /**
     * The user's answer to the request XXPermissions made, delivered as Android delivers it (to the
     * asking fragment); returns the permissions that were asked.
     */
    private String[] answer(boolean grant, String... permissions) {
        // The state is set first, because the results below are read back through
        // checkSelfPermission.
        if (grant) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(permissions);
        } else {
            Shadows.shadowOf(activity.getApplication()).denyPermissions(permissions);
        }
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // XXPermissions asks through an activity-for-result whose intent lists the permissions
        // under the platform's extra key.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = activity.checkSelfPermission(asked[i]);
        }
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the result to the asking fragment, then idles so its callback runs.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
        return asked;
    }

    @Test
    public void dexManagerStoresADexUnderAppOutAndFixLeavesTheAppRunning() throws Exception {
        String dexPath = DexManager.getDexPath(activity);
        assertTrue(dexPath, dexPath.endsWith(File.separator + "app_out" + File.separator));
        assertTrue(DexManager.getOptimizedDirectory(activity).endsWith("app_dex"));
        File patch = new File(dexPath, "patch.dex");
        DexManager.downloadFile(new ByteArrayInputStream("old".getBytes("UTF-8")), patch.getPath());
        // A second download to the same path overwrites the first, so the file holds only the
        // latest bytes.
        DexManager.downloadFile(new ByteArrayInputStream("dex\n035".getBytes("UTF-8")), patch.getPath());
        assertEquals("dex\n035", new String(Files.readAllBytes(patch.toPath()), "UTF-8"));

        // on the JVM the class loader is no PathClassLoader: the patch is skipped, nothing throws
        DexManager.fix(activity);
        // Class lookup still works after fix.
        assertEquals(HelpersTest.class, Class.forName(HelpersTest.class.getName()));
    }

    @Test
    public void networkUtilsFollowsTheActiveNetwork() {
        assertTrue(NetworkUtils.isDataConnectionEnabled(activity));
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isDataConnectionEnabled(activity));
    }

    @Test
    public void appUtilsConvertsWithTheScreenDensityAndMeasuresTheScreen() {
        // At xhdpi the density is 2. So 10dp gives 20px, and 25px gives 12.5dp, rounded to 13.
        assertEquals(20, AppUtils.dp2px(activity, 10f));
        assertEquals(13, AppUtils.px2dp(activity, 25f));
        // The qualifier's 360dp × 2 gives 720 and 640dp × 2 gives 1280.
        assertEquals(720, AppUtils.getPhoneWidthPixels(activity));
        assertEquals(1280, AppUtils.getPhoneHeightPixels(activity));
    }

    @Test
    public void activityUtilsTellsAGoneActivity() {
        // A null activity, a finishing one and a destroyed one all count as gone.
        assertTrue(ActivityUtils.isDestroy(null));
        assertFalse(ActivityUtils.isDestroy(activity));
        activity.finish();
        assertTrue(ActivityUtils.isDestroy(activity));
        Activity other = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        assertTrue(ActivityUtils.isDestroy(other));
    }

    /**
     * Always supported and never limited, so the helper passes on the three ids as given.
     */
    private static IdSupplier supplier(final String oaid, final String vaid, final String aaid) {
        return new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public boolean isLimited() {
                return false;
            }

            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return vaid;
            }

            @Override
            public String getAAID() {
                return aaid;
            }
        };
    }
}
