/*
 * Supplies a new BeaconManager each time this no-argument function object is invoked.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.BeaconManager

internal object BeaconManagerProvider: () -> BeaconManager {
    override fun invoke() =
        BeaconManager()
}
