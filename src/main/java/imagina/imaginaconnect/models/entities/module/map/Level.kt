/*
 * Represents one selectable map level read from JSON. Two sentinel levels are built without JSON
 * and are marked by negative ids: -1 for an empty level and -2 for the current-position level.
 */
package imagina.imaginaconnect.models.entities.module.map

import org.json.JSONObject

data class Level(
    val id: Long,
    val title: String,
    val value: String,
    val isSelected: Boolean,
    val isEmpty: Boolean
) {

    /**
     * Declared outside the constructor, so it starts false and is left out of equals, hashCode,
     * copy and toString.
     */
    var isDisabled: Boolean = false

    // DEFAULT : niveau vide
    // POSITION : niveau de la position
    companion object {

        const val DEFAULT_LEVEL = -1L
        const val POSITION_LEVEL = -2L

        fun createEmptyLevel() : Level {
            return Level(DEFAULT_LEVEL, "", "", isSelected = false, isEmpty = true)
        }

        fun createPositionLevel() : Level {
            return Level(POSITION_LEVEL, "", "", isSelected = false, isEmpty = false)
        }

        /**
         * isEmpty comes from the caller rather than from JSON, and isSelected is true only when
         * "is_selected" is 1.
         */
        fun create(jsonObject: JSONObject, isEmpty: Boolean): Level {
            return Level(
                id = jsonObject.optLong("id"),
                title = jsonObject.optString("title"),
                value = jsonObject.optString("value"),
                isSelected = jsonObject.optInt("is_selected") == 1,
                isEmpty = isEmpty
            )
        }
    }
}
