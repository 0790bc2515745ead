/*
 * Declares a callback that receives a marker bitmap under a string id.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces

import android.graphics.Bitmap

interface MarkerImageHolder {
  fun holdMarkerImage(id: String, bitmap: Bitmap)
}
