/*
 * Supplies a new CameraManager each time this no-argument function object is invoked.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.CameraManager

internal object CameraManagerProvider: () -> CameraManager {
    override fun invoke() =
        CameraManager()
}
