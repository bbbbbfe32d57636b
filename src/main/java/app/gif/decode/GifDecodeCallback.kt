package app.gif.decode

import android.graphics.Movie
import android.graphics.drawable.Drawable

/**
 * Receives the outcome of a GIF decode: a Movie, a Drawable, or a failure.
 */
interface GifDecodeCallback {
    fun onDecodeFailed()

    fun onMovieDecoded(decodedMovie: Movie)

    fun onDrawableDecoded(drawable: Drawable)
}
