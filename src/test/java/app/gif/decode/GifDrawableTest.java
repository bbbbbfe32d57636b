package app.gif.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.lanlabex.and.BoxPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.Reference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * GifDrawable as a caller uses it: intrinsicWidth and intrinsicHeight set, then loadFile; the
 * decoded frame comes back at that size on the UI thread and is drawn inside the drawable's bounds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDrawableTest {

    /**
     * Frame 0 is red and later frames are blue, so a pixel's colour tells which frame was drawn.
     */
    private static File gif(String name, int width, int height, int frames) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (int f = 0; f < frames; f++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                int rgb = f == 0 ? 0xff0000 : 0x0000ff;
                for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, rgb);
                writer.writeToSequence(new IIOImage(image, null, null), null);
            }
            writer.endWriteSequence();
        }
        return file;
    }

    /** Loads the file as a caller does (size first) and waits for the decoded frame or the failure log. */
    private static GifDrawable load(File file) throws Exception {
        GifDrawable drawable = new GifDrawable();
        // The size is set before loadFile because the frame is decoded at it. Here an 80×40 source
        // is halved to 40×20.
        drawable.intrinsicWidth = 40;
        drawable.intrinsicHeight = 20;
        drawable.setBounds(0, 0, 40, 20);
        drawable.loadFile(file);
        // Waits for a frame or for a log under "GifDrawable". The not-a-GIF test ends on the log.
        BoxPage.await(() -> drawable.getCurrentDrawable() != null
                || !ShadowLog.getLogsForTag("GifDrawable").isEmpty());
        return drawable;
    }

    private static Bitmap draw(GifDrawable drawable) {
        Bitmap out = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(out));
        return out;
    }

    @Test
    public void anAnimatedGifIsDecodedAtTheDrawableSizeAndFillsItsWidth() throws Exception {
        // The source is twice the drawable size, so getting a 40×20 frame shows it was scaled.
        GifDrawable drawable = load(gif("two.gif", 80, 40, 2));
        Drawable frame = drawable.getCurrentDrawable();
        assertEquals(40, frame.getIntrinsicWidth());
        assertEquals(20, frame.getIntrinsicHeight());
        Bitmap out = draw(drawable);
        // the square bottom corners: both ends of the 40 px width show the first (red) frame
        assertEquals(0xffff0000, out.getPixel(2, 18));
        // x 37 is near the right edge; seeing red there too means the frame spans the whole width.
        assertEquals(0xffff0000, out.getPixel(37, 18));
    }

    @Test
    public void anAnimatedGifAsksItsHostToRedrawForTheNextFrame() throws Exception {
        GifDrawable drawable = load(gif("next.gif", 80, 40, 2));
        List<Drawable> redraws = new ArrayList<>();
        Handler main = new Handler(Looper.getMainLooper());
        // what a View showing the drawable does with its calls
        Drawable.Callback host = new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) {
                redraws.add(who);
            }

            public void scheduleDrawable(Drawable who, Runnable what, long when) {
                // who is the token, so unscheduleDrawable can remove the runnable by it.
                main.postAtTime(what, who, when);
            }

            public void unscheduleDrawable(Drawable who, Runnable what) {
                main.removeCallbacks(what, who);
            }
        };
        drawable.setCallback(host);
        draw(drawable);
        // Runs the main looper over a second, so a scheduled next-frame runnable gets to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The first redraw request must name the drawable itself.
        assertEquals(drawable, redraws.get(0));
        // a Drawable holds its callback weakly, as the View holding it is kept elsewhere
        Reference.reachabilityFence(host);
    }

    @Test
    public void aOneFrameGifIsDrawnToo() throws Exception {
        // A GIF with one frame, at exactly the drawable size, still gives a frame.
        Bitmap out = draw(load(gif("one.gif", 40, 20, 1)));
        assertEquals(0xffff0000, out.getPixel(2, 18));
        assertEquals(0xffff0000, out.getPixel(37, 18));
    }

    @Test
    public void aFileThatIsNoGifDrawsNothing() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.gif");
        // Only the name says .gif; the content is plain text.
        Files.write(file.toPath(), "not a picture".getBytes("UTF-8"));
        GifDrawable drawable = load(file);
        assertEquals("gif decode fail", ShadowLog.getLogsForTag("GifDrawable").get(0).msg);
        assertNull(drawable.getCurrentDrawable());
        // Stays 0 (transparent) because a new ARGB_8888 bitmap starts cleared and nothing is drawn
        // on it.
        assertEquals(0, draw(drawable).getPixel(37, 18));
    }
}
