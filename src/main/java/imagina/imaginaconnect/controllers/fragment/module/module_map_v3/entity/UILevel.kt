/*
 * Wraps a map Level with a display state and a list position so MapLevelAdapterV3 can show it as a
 * button, with type telling the adapter which kind of button to draw. The two factories build the
 * same data but set different type constants.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.MapLevelAdapterV3
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager
import imagina.imaginaconnect.models.entities.module.map.Level

/**
 * Level's UI
 *
 * @property level Level
 * @property state State
 * @property position Int
 * @property type Int
 */
data class UILevel constructor(
    val level: Level,
    var state: LevelManager.LevelState = LevelManager.LevelState.NORMAL,
    val position: Int = -1,
    override val type: Int
) : MapLevelAdapterV3.MapButtonType {
    companion object {
        /**
         * Tags the wrapper with LEVEL_BUTTON_TYPE; position falls back to -1 and state to NORMAL
         * when not given.
         */
        fun create(level : Level, position : Int = -1, state: LevelManager.LevelState = LevelManager.LevelState.NORMAL): UILevel {
            return UILevel(level, state, position, MapLevelAdapterV3.LEVEL_BUTTON_TYPE);
        }

        /**
         * Differs from create only in using POSITION_BUTTON_TYPE, so the same Level can appear as
         * the other button kind.
         */
        fun createPosition(level : Level, position : Int = -1, state: LevelManager.LevelState = LevelManager.LevelState.NORMAL) :
                UILevel {
            return UILevel(level, state, position, MapLevelAdapterV3.POSITION_BUTTON_TYPE);
        }
    }
}
