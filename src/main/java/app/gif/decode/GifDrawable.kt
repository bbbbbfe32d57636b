/*
 * Draws a GIF clipped to a rectangle with rounded top corners. loadFile starts a background
 * GifDecodeTask with the current intrinsic size, so that size must be set before the call. Decode
 * results arrive on a worker thread and are posted to the UI handler before being stored. draw
 * uses the first source that is set: the decoded Drawable, then the Movie, then fallbackBitmap.
 * Invalidations and scheduling from the child Drawable pass through this object's
 * Drawable.Callback methods.
 */
package app.gif.decode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import com.tencent.qqmini.sdk.core.manager.ThreadManager
import com.tencent.qqmini.sdk.launcher.log.QMLog
import java.io.File

class GifDrawable : Drawable(), GifDecodeCallback, Drawable.Callback {

    /**
     * Carries the alpha and color filter applied to Movie frames and the fallback bitmap.
     */
    @JvmField
    val paint = Paint()

    @JvmField
    var intrinsicWidth = 0

    @JvmField
    var intrinsicHeight = 0

    var currentDrawable: Drawable? = null

    var movie: Movie? = null

    var fallbackBitmap: Bitmap? = null

    /**
     * Zero means the Movie clock has not started; the first Movie frame sets it.
     */
    var startTime = 0L

    override fun draw(canvas: Canvas) {
        clipPath.reset()
        // The clip uses intrinsic size from the origin, not bounds, so it lines up only when
        // bounds match that size.
        clipRect.set(0f, 0f, intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW)
        canvas.clipPath(clipPath)

        canvas.drawRect(clipRect, paint)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val currentDrawable = currentDrawable
        val currentMovie = movie
        if (currentDrawable != null) {
            currentDrawable.bounds = bounds
            currentDrawable.draw(canvas)
        } else if (currentMovie != null) {
            // A new bitmap is allocated for every Movie frame, and createBitmap throws if either
            // intrinsic dimension is zero.
            val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)

            // For example, an intrinsic size of 200x100 and a 100x50 movie give sw = 2 and sh = 2.
            val sh = intrinsicHeight.toFloat() / currentMovie.height()
            val sw = intrinsicWidth.toFloat() / currentMovie.width()

            c.scale(sw, sh)

            var dt: Long = 0
            val now = SystemClock.elapsedRealtime()
            if (startTime == 0L) {
                startTime = now
            } else {
                dt = now - startTime
            }

            currentMovie.setTime(dt.toInt())
            currentMovie.draw(c, 0f, 0f)
            canvas.drawBitmap(bitmap, null, bounds, paint)

            // Restarts when within 16 ms of the end: with duration 1000, dt 990 reaches 1006, so
            // the next frame plays from 0.
            if (dt + 16 >= currentMovie.duration()) {
                startTime = SystemClock.elapsedRealtime()
            }

            // Requesting another draw every frame keeps the Movie animating for as long as it is
            // visible.
            invalidateSelf()
        } else {
            fallbackBitmap?.let {
                canvas.drawBitmap(it, null, bounds, paint)
            }
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    fun loadFile(file: File) {
        ThreadManager.runIOTask(GifDecodeTask(file, intrinsicWidth, intrinsicHeight, this))
    }

    override fun getIntrinsicWidth(): Int {
        return intrinsicWidth
    }

    override fun getIntrinsicHeight(): Int {
        return intrinsicHeight
    }

    /**
     * Failure is only logged; draw keeps showing fallbackBitmap, if any.
     */
    override fun onDecodeFailed() {
        QMLog.e("GifDrawable", "gif decode fail")
    }

    override fun onMovieDecoded(decodedMovie: Movie) {
        // Posting keeps writes to movie on the UI thread that draw runs on.
        ThreadManager.getUIHandler().post {
            movie = decodedMovie
            invalidateSelf()
        }
    }

    override fun onDrawableDecoded(drawable: Drawable) {
        ThreadManager.getUIHandler().post {
            currentDrawable = drawable
            // Frame invalidations of the decoded drawable reach this drawable's own callback.
            drawable.callback = this
            // An AnimatedImageDrawable stays on its first frame until start() is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && drawable is AnimatedImageDrawable) {
                drawable.start()
            }
            invalidateSelf()
        }
    }

    override fun invalidateDrawable(who: Drawable) {
        invalidateSelf()
    }

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {
        scheduleSelf(what, `when`)
    }

    override fun unscheduleDrawable(who: Drawable, what: Runnable) {
        unscheduleSelf(what)
    }

    /**
     * cornerRadii copies this value at construction, so later changes do not alter the clip.
     */
    var cornerRadius = 26f

    // Only the two top corners are rounded; the bottom corners stay square
    val cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f, 0f, 0f)

    /**
     * The path and rect are reused across draw calls to avoid per-frame allocation.
     */
    val clipPath = Path()

    val clipRect = RectF()
}
