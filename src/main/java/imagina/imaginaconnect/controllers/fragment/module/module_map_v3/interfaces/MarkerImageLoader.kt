/*
 * Declares a single request to load the image for a UI marker.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMarker

interface MarkerImageLoader {
  fun loadMarkerImage(uiMarker: UIMarker)
}
