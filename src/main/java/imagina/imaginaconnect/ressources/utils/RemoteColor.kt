/*
 * Pairs a raw color string with its fallback, and parses the fallback eagerly so an unparsable
 * defaultColor throws inside create.
 */
package imagina.imaginaconnect.ressources.utils

import android.graphics.Color

data class RemoteColor(
    val color: String?,
    val defaultColor : String,
    val parsedColor: Int
) {
    companion object {
        fun create(color: String?, defaultColor : String) : RemoteColor
            = RemoteColor(color,defaultColor, parseColorAndRetryWhenFailure(color, Color.parseColor(defaultColor)))
    }
}
