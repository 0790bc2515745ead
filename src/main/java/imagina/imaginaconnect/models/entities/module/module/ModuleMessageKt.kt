@file:JvmName("ModuleMessageKt")

package imagina.imaginaconnect.models.entities.module.module

import org.json.JSONObject

private const val DEFAULT_COLOR = "#94B9D3"


private fun isValidColorString(color: String?): Boolean {
    return color != null && color.startsWith('#') && (color.length == 7 || color.length == 9) &&
        color.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
}

// Falls back to the default color when the value is missing or not a #RRGGBB / #AARRGGBB string
internal fun JSONObject?.getColor(key: String): String {
    val color = this?.optString(key)
    // color is non-null here, because isValidColorString returns false for null.
    return if (isValidColorString(color)) color!! else DEFAULT_COLOR
}
