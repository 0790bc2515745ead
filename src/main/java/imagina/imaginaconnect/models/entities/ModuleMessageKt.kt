@file:JvmName("ModuleMessageKt")

package imagina.imaginaconnect.models.entities

import org.json.JSONObject

private const val DEFAULT_COLOR = "#94B9D3"

/**
 * Requires '#' followed by 6 or 8 hex digits.
 */
private fun isValidColorString(color: String?) =
    color != null && color.startsWith('#') && (color.length == 7 || color.length == 9) &&
        color.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }

/**
 * A null object, missing key or malformed value all yield DEFAULT_COLOR.
 */
internal fun JSONObject?.getColor(key: String): String =
    this?.optString(key).let {
        if (isValidColorString(it)) {
            it!!
        } else {
            DEFAULT_COLOR
        }
    }
