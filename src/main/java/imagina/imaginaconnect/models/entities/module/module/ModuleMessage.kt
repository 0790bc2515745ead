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
            // title and content are never null here, because optString gives "" for a missing key.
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
