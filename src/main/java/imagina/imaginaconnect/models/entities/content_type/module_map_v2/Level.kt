/*
 * Describes one selectable map level parsed from JSON, plus two built-in levels made without JSON.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import org.json.JSONObject

data class Level(
    val id: Long,
    val title: String,
    val value: String,
    val isSelected: Boolean,
    val isEmpty: Boolean
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy, and starts
     * false for every level.
     */
    var isDisabled: Boolean = false

    companion object {
        /**
         * Negative sentinel ids: DEFAULT_LEVEL marks the empty level and POSITION_LEVEL marks the
         * position level.
         */
        const val DEFAULT_LEVEL = -1L
        const val POSITION_LEVEL = -2L

        fun createEmptyLevel(): Level {
            return Level(DEFAULT_LEVEL, "", "", false, true)
        }

        fun createPositionLevel(): Level {
            return Level(POSITION_LEVEL, "", "", false, false)
        }

        fun create(jsonObject: JSONObject, isEmpty: Boolean): Level {
            val id = jsonObject.optLong("id")
            val title = jsonObject.optString("title")
            val value = jsonObject.optString("value")
            val isSelected = jsonObject.optInt("is_selected") == 1
            return Level(id, title, value, isSelected, isEmpty)
        }
    }
}
