/*
 * Names the module events: a module was selected, or its favorite was selected at a list position.
 */
package imagina.imaginaconnect.ui.location

import imagina.imaginaconnect.models.entities.module.module.Module

sealed class ModuleAction {
    data class OnModuleSelected(val module: Module) : ModuleAction()

    data class OnFavoriteSelected(val module: Module, val position: Int) : ModuleAction()
}
