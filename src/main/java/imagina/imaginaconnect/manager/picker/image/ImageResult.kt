/*
 * Wraps the URI from the gallery picker; it is null when nothing was chosen.
 */
package imagina.imaginaconnect.manager.picker.image

import android.net.Uri

data class ImageResult(
    val uri: Uri?
)
