package drawable.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlabex.and.BoxPage;
import com.lanlabex.and.Constant;
import com.tencent.qqmini.minigame.external.net.MiniOkHttpClientFactory;
import com.tencent.qqmini.sdk.launcher.AppLoaderFactory;
import com.tencent.qqmini.sdk.launcher.utils.MD5Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import okhttp3.ConnectionPool;

/**
 * LoadTask as a caller runs it: an image from the box server (/files/img/&lt;name&gt;.png, 96x96) or a
 * local file, kept in the cache under the MD5 of the URL, and each failure reported once.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTaskTest {

    /** Records the one callback a load ends in. */
    private static class Result implements LoadCallback {
        /**
         * Volatile because the callback may come on another thread while the test thread polls
         * calls.
         */
        volatile Bitmap bitmap;
        volatile DrawableLoadError error;
        volatile int calls;

        @Override
        public void onLoadSuccess(Bitmap bitmap) {
            this.bitmap = bitmap;
            calls++;
        }

        @Override
        public void onFailed(DrawableLoadError error) {
            this.error = error;
            calls++;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        BoxPage.serve();
        context = RuntimeEnvironment.getApplication();
        // as MiniSDK.init does: the cache goes under this app's cache dir
        AppLoaderFactory.g().setContext(context);
    }

    @After
    public void tearDown() {
        // Cleared so one test's context does not stay in the shared factory for the next.
        AppLoaderFactory.g().setContext(null);
    }

    private Result load(String url, int[] maxSize) throws InterruptedException {
        Result result = new Result();
        // run() is called on the test thread, yet the callback may still come later, hence the
        // wait.
        new LoadTask(url, maxSize, result).run();
        BoxPage.await(() -> result.calls > 0);
        return result;
    }

    @Test
    public void aServerImageIsCachedUnderTheMd5OfItsUrlAndTheNextLoadReadsTheCache() throws Exception {
        String url = Constant.BOX_HOST + "/files/img/poster-1.png";
        // {0, 0} asks for no size limit, so the picture comes at its full 96x96.
        Result first = load(url, new int[]{0, 0});
        assertNull(first.error);
        assertEquals(96, first.bitmap.getWidth());
        assertEquals(96, first.bitmap.getHeight());
        // The cache file is named by the MD5 of the whole URL string.
        File cached = new File(DrawableUtils.getCacheDir(), MD5Utils.toMD5(url));
        assertTrue(cached.getPath(), cached.length() > 0);

        // another picture under the same cache name: the second load must come from the cache
        writePng(cached, 10, 6);
        Result second = load(url, new int[]{0, 0});
        assertEquals(10, second.bitmap.getWidth());
        assertEquals(1, second.calls);
    }

    @Test
    public void maxSizeSamplesDownWhileTheResultStaysAtLeastTheRequest() throws Exception {
        Result result = load(Constant.BOX_HOST + "/files/img/avatar-7.png", new int[]{40, 40});
        // Sampling halves 96 to 48, which is still at least 40; a second halving to 24 would fall
        // below the request.
        assertEquals(48, result.bitmap.getWidth());
        assertEquals(48, result.bitmap.getHeight());
    }

    @Test
    public void aLocalFileIsCopiedIntoTheCacheAndDecoded() throws Exception {
        File local = new File(context.getFilesDir(), "icon.png");
        writePng(local, 12, 8);
        Result result = load(local.getAbsolutePath(), new int[]{0, 0});
        assertEquals(12, result.bitmap.getWidth());
        assertEquals(8, result.bitmap.getHeight());
        // The cache holds a byte-for-byte copy, so the lengths match.
        assertEquals(local.length(),
                new File(DrawableUtils.getCacheDir(), MD5Utils.toMD5(local.getAbsolutePath())).length());
    }

    @Test
    public void eachFailureEndsInItsOwnError() throws Exception {
        assertEquals(DrawableLoadError.PARAMS_ERROR, load("", new int[]{0, 0}).error);
        assertEquals(DrawableLoadError.LOCAL_PATH_ERROR,
                load(new File(context.getFilesDir(), "none.png").getAbsolutePath(), new int[]{0, 0}).error);
        // the server has no such picture (404)
        Result missing = load(Constant.BOX_HOST + "/files/img/poster-1.gif", new int[]{0, 0});
        assertEquals(DrawableLoadError.DOWNLOAD_ERROR, missing.error);
        assertEquals(1, missing.calls);
        // the refused answer is closed, so its connection goes back to the pool
        ConnectionPool pool = MiniOkHttpClientFactory.getDownloadClient().connectionPool();
        // Every connection being idle means no unclosed response still holds one.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void aDownloadCutShortFailsAndLeavesNoCacheFile() throws Exception {
        File whole = new File(context.getFilesDir(), "whole.png");
        writePng(whole, 64, 64);
        byte[] png = Files.readAllBytes(whole.toPath());
        // a server whose connection drops halfway through the picture
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length promises the whole PNG, but only half is written before the
                    // socket closes.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes("UTF-8"));
                    out.write(png, 0, png.length / 2);
                } catch (IOException ignored) {
                }
            }).start();
            // Keeps any configured proxy from taking the request to 127.0.0.1.
            System.setProperty("http.nonProxyHosts", "127.0.0.1");
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
            assertEquals(DrawableLoadError.DOWNLOAD_ERROR, load(url, new int[]{0, 0}).error);
            assertFalse(new File(DrawableUtils.getCacheDir(), MD5Utils.toMD5(url)).exists());
        } finally {
            System.setProperty("http.nonProxyHosts", "");
        }
    }

    private static void writePng(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
