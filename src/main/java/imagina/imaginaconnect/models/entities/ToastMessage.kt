/*
 * Describes a toast's text and colours. It is created either from JSON with fallback colours, or
 * directly from a message with optional colours.
 */
package imagina.imaginaconnect.models.entities

import android.graphics.Color
import imagina.imaginaconnect.ressources.getColorInt
import imagina.imaginaconnect.ressources.getColorString
import imagina.imaginaconnect.ressources.toColorInt
import org.json.JSONObject

data class ToastMessage(
    val message: String,
    val textColor: Int,
    val backgroundColor: Int
) {
    companion object {
        private const val DEFAULT_TEXT_COLOR = Color.WHITE
        private const val DEFAULT_BACKGROUND_COLOR = "#326fb1"

        @JvmStatic
        fun create(jsonObject: JSONObject): ToastMessage {
            val message = jsonObject.optString("message")
            // The text colour falls back to white; the background default is kept as a hex string
            // and turned into an int after the lookup.
            val textColor = getColorInt(jsonObject, "text_color", DEFAULT_TEXT_COLOR)
            val backgroundColor = toColorInt(getColorString(jsonObject,
                "background_color", DEFAULT_BACKGROUND_COLOR)
            )
            return ToastMessage(message, textColor, backgroundColor)
        }

        /**
         * JvmOverloads gives Java overloads for the optional colours; the background comes before
         * the text colour here, unlike in the data class constructor.
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            message: String,
            backgroundColor: Int = Color.parseColor(DEFAULT_BACKGROUND_COLOR),
            textColor: Int = DEFAULT_TEXT_COLOR
        ): ToastMessage {
            return ToastMessage(message, textColor, backgroundColor)
        }
    }
}
