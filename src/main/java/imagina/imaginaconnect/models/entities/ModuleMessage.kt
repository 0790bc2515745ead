/*
 * Parses a module banner message with title, content, two colours and an optional action from
 * JSON, and passes every colour string through getColor so invalid or missing values fall back to
 * one default colour.
 */
@file:JvmName("ModuleMessageKt")

package imagina.imaginaconnect.models.entities

import org.json.JSONObject

data class ModuleMessage (
    val title: String?,
    val content: String?,
    val colorBackground: String?,
    val colorBorder: String?,
    val action: Action?
) {
    class Action (
        val contentId: Int,
        val contentType: String,
        val contentData: String,
        val title: String,
        val color: String
    ) {
        companion object {
            /**
             * Missing string keys read as empty strings and a missing content_id reads as 0.
             */
            fun createFromJson(jsonObject: JSONObject) =
                Action(
                    jsonObject.optInt("content_id"),
                    jsonObject.optString("content_type"),
                    jsonObject.optString("action_data"),
                    jsonObject.optString("title"),
                    jsonObject.getColor("color")
                )
        }
    }

    companion object {
        /**
         * If the color object is missing, optJSONObject gives null and the nullable getColor
         * receiver returns the default for both background and border.
         */
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject) =
            jsonObject.optJSONObject("color").let { colorObject ->
                val action = jsonObject.optJSONObject("action")?.let {
                    Action.createFromJson(it)
                }
                ModuleMessage(
                    jsonObject.optString("title"),
                    jsonObject.optString("content"),
                    colorObject.getColor("background"),
                    colorObject.getColor("border"),
                    action
                )
            }
    }
}

private const val DEFAULT_COLOR = "#94B9D3"

/**
 * Requires '#' followed by 6 or 8 hex digits.
 */
private fun isValidColorString(color: String?) =
    color != null && color.startsWith('#') && (color.length == 7 || color.length == 9) &&
        color.substring(1).all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }

/**
 * optString returns an empty string for a missing key, which fails the check; for example
 * "#1a2b3c" passes with seven characters, while "#fff" or "1a2b3c" fall back to DEFAULT_COLOR.
 */
internal fun JSONObject?.getColor(key: String): String =
    this?.optString(key).let {
        if (isValidColorString(it)) {
            it!!
        } else {
            DEFAULT_COLOR
        }
    }
