/*
 * Callbacks for a marker image load: success delivers the bitmap, and both report the marker, an
 * id and whether it was the primary image.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces

import android.graphics.Bitmap

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMarker

interface OnMarkerImageLoadedListener {
  fun onMarkerImageLoaded(uiMarker: UIMarker, bitmap: Bitmap, id: String, isPrimaryImage: Boolean)
  fun onMarkerImageLoadFailed(uiMarker: UIMarker, id: String, isPrimaryImage: Boolean)
}
