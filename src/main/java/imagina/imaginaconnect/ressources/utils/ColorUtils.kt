/*
 * Parses color strings into ints, raising ParsingColorException for both shape and content errors,
 * and offers a retry that adds a missing '#' before falling back to a default color.
 */
package imagina.imaginaconnect.ressources.utils

import android.graphics.Color

/**
 * Checks only the shape, a '#' followed by 6 or 8 more characters, not that those characters are
 * hex digits; Color.parseColor rejects the rest.
 */
fun isValidColor(color: String?) : Boolean {
     return color != null && color.isNotEmpty()
             && (color.length == 7 || color.length == 9)
             && color.startsWith('#')
 }

fun tryCorrectingColor(color: String?) : String? {
    // Adds the missing '#' prefix to a bare hex color value.
    return if(color != null && (color.length == 6 || color.length == 8)
        && !color.startsWith('#')) {
        "#${color}"
    } else {
        color
    }
}

fun parseColor(color:String?) : Int {
    try {
        if(!isValidColor(color)) {
            throw ParsingColorException()
        }
        return Color.parseColor(color)
    }catch (e : IllegalArgumentException) {
        throw ParsingColorException()
    }
}

@JvmOverloads
fun parseColorAndRetryWhenFailure(color:String?, defaultColor: Int = Color.BLACK) : Int {
    // "FF0000" fails the first parse, becomes "#FF0000" and parses; "red" is left as it is and
    // yields defaultColor.
    return try {
        parseColor(color)
    } catch (e:ParsingColorException) {
        val correctedColor = tryCorrectingColor(color)
        if (isValidColor(correctedColor)) {
            try { parseColor(correctedColor) } catch (e2: ParsingColorException) { defaultColor }
        }else {
            defaultColor
        }
    }
}
