/*
 * Function object that builds a new SelectionMarkerManager on every call, with no arguments and no
 * caching.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.SelectionMarkerManager

internal object SelectionMarkerManagerProvider : () -> SelectionMarkerManager {
    override fun invoke() = SelectionMarkerManager()
}
