/*
 * Parses a module message and its optional action button from JSON, routing every color through
 * getColor so that a missing, null or malformed value becomes the default hex color. Text fields
 * come back empty rather than null when keys are absent.
 */
@file:JvmName("ModuleMessageKt")

package imagina.imaginaconnect.models.entities.module.module

import kotlin.jvm.JvmStatic
import org.json.JSONObject

data class ModuleMessage(
    val title : String?,
    val content : String?,
    val colorBackground : String?,
    val colorBorder : String?,
    val action : Action?
) {

    companion object {
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject): ModuleMessage {
            return ModuleMessage(
                title = jsonObject.optString("title"),
                content= jsonObject.optString("content"),
                colorBackground = jsonObject.optJSONObject("color").getColor("background"),
                colorBorder = jsonObject.optJSONObject("color").getColor("border"),
                action = jsonObject.optJSONObject("action")?.let { Action.createFromJson(it) }
            )
        }
    }

    data class Action(
        val contentId: Int,
        val contentType: String,
        val contentData: String,
        val title: String,
        val color: String,
        val textButtonColor: String
    ) {
        companion object {
            fun createFromJson(jsonObject: JSONObject): Action {

                return Action(
                    contentId = jsonObject.optInt("content_id"),
                    contentType = jsonObject.optString("content_type"),
                    contentData = jsonObject.optString("action_data"),
                    title = jsonObject.optString("title"),
                    color = jsonObject.getColor("color"),
                    textButtonColor = jsonObject.getColor("text_button_color")
                )
            }
        }
    }
}

private const val DEFAULT_COLOR = "#94B9D3"


private fun isValidColorString(color: String?): Boolean {
    // For example, "#1A2b3C" has length 7 and only hex digits, so it passes, while "#FFF" or
    // "94B9D3" without the hash falls back to the default.
    return color != null && color.startsWith('#') && (color.length == 7 || color.length == 9) &&
        color.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }
}

// Falls back to the default color when the value is missing or not a #RRGGBB / #AARRGGBB string
internal fun JSONObject?.getColor(key: String): String {
    val color = this?.optString(key)
    return if (isValidColorString(color)) color!! else DEFAULT_COLOR
}
