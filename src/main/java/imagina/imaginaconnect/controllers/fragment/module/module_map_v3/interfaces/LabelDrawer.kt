/*
 * Declares a single callback for drawing the label of a map point.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.interfaces

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UIMapPoint

interface LabelDrawer {
  fun drawLabel(point: UIMapPoint<*>)
}
