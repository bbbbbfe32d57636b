/*
 * Makes ImageDecoder scale every decoded image to the fixed width and height given at
 * construction.
 */
package app.gif.decode

import android.graphics.ImageDecoder

class SizedHeaderListener(val width: Int, val height: Int) : ImageDecoder.OnHeaderDecodedListener {
    override fun onHeaderDecoded(decoder: ImageDecoder, info: ImageDecoder.ImageInfo, source: ImageDecoder.Source) {
        decoder.setTargetSize(width, height)
    }

}
