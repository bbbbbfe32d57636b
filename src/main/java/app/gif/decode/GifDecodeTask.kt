/*
 * Decodes an image file into a Drawable or a Movie and reports the outcome through a
 * GifDecodeCallback, choosing the API by OS level. It runs as a Runnable, and GifDrawable submits
 * it as an IO task. On Android P and later, SizedHeaderListener sets the decode target to the
 * requested width and height. Older versions use Movie, which ignores the size.
 */
package app.gif.decode

import android.graphics.ImageDecoder
import android.graphics.Movie
import android.graphics.drawable.Drawable
import android.os.Build
import com.tencent.qqmini.sdk.launcher.log.QMLog
import java.io.File
import java.io.FileInputStream

class GifDecodeTask(val file: File, val width: Int, val height: Int, val callback: GifDecodeCallback) :
    Runnable {
    override fun run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val source = ImageDecoder.createSource(file)
                val decodeDrawable: Drawable = ImageDecoder.decodeDrawable(
                    source,
                    SizedHeaderListener(width, height)
                )
                callback.onDrawableDecoded(decodeDrawable)
            } catch (e: Exception) {
                QMLog.e("GifDecoder", "decodeAfterP failed=", e)
                callback.onDecodeFailed()
            }
        } else {
            try {
                // The use block closes the stream even when decodeStream throws.
                val movie = FileInputStream(file).use { Movie.decodeStream(it) }
                // A null Movie means the stream could not be parsed and is reported as a failure.
                if (movie != null) {
                    callback.onMovieDecoded(movie)
                } else {
                    callback.onDecodeFailed()
                }
            } catch (e: Exception) {
                QMLog.e("GifDecoder", "decodeBeforeP failed=", e)
                callback.onDecodeFailed()
            }
        }

    }

}
