/*
 * Supplies a new LabelManager each time this no-argument function object is invoked.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LabelManager

internal object LabelManagerProvider: () -> LabelManager {
    override fun invoke() =
        LabelManager()
}
