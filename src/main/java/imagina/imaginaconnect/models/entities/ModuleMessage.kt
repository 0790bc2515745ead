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
             * Missing text keys become empty strings; contentData comes from "action_data".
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
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject) =
            jsonObject.optJSONObject("color").let { colorObject ->
                val action = jsonObject.optJSONObject("action")?.let {
                    Action.createFromJson(it)
                }
                // Title and content are never null here, because optString returns an empty string
                // for a missing key.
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
