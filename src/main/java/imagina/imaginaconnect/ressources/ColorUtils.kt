/*
 * Turns JSON colour strings into Android colour ints or checked strings, using the caller's
 * fallback whenever the object is null, the key is missing or the value fails the hex check.
 */
package imagina.imaginaconnect.ressources

import android.graphics.Color
import org.json.JSONObject

private fun isValidColorString(color: String?): Boolean {
    // Only "#" plus 6 or 8 hex digits passes, e.g. "#4682b4" (7) or "#804682b4" (9); anything
    // else gives the fallback.
    return color?.startsWith("#") == true && (color.length == 7 || color.length == 9) &&
        color.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
}

fun getColorString(jsonObject: JSONObject?, key: String, fallback: String): String {
    return jsonObject?.optString(key)?.takeIf { isValidColorString(it) } ?: fallback
}

fun getColorInt(jsonObject: JSONObject?, key: String, fallback: Int): Int {
    return jsonObject?.optString(key)?.takeIf { isValidColorString(it) }?.let { Color.parseColor(it) } ?: fallback
}

/**
 * No validation here: Color.parseColor throws on a malformed string.
 */
fun toColorInt(color: String): Int {
    return Color.parseColor(color)
}
