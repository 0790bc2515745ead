/*
 * Builds a list of ChatDialog entries, a message notification count and refresh settings from one
 * JSON object.
 */
package imagina.imaginaconnect.models.entities.profile_chat

import imagina.imaginaconnect.ressources.indices
import org.json.JSONException
import org.json.JSONObject

data class ConversationList(
        val conversations: List<ChatDialog>,
        val messageNotificationCount: Int,
        val configurations: Configurations
) {

    data class Configurations(
            val timeReactualize: Int = DEFAULT_TIME_REACTUALIZE,
            val minimumTimeReactualize: Int = DEFAULT_MINIMUM_TIME_REACTUALIZE
    ) {
        companion object {
            const val DEFAULT_TIME_REACTUALIZE = -1
            const val DEFAULT_MINIMUM_TIME_REACTUALIZE = 5

            /**
             * Keys missing from a present "configurations" object become optInt's 0, not the
             * defaults -1 and 5; those defaults apply only when the whole object is absent.
             */
            fun createFromJson(jsonObject: JSONObject) = Configurations(
                    timeReactualize = jsonObject.optInt("time_reactualize"),
                    minimumTimeReactualize = jsonObject.optInt("minimum_time_reactualize")
            )
        }
    }

    companion object {
        /**
         * A missing "conversations" array gives an empty list and a missing count gives 0. A
         * JSONException is thrown when an array entry is not an object.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject): ConversationList = ConversationList(
                conversations = mutableListOf<ChatDialog>().apply {
                    jsonObject.optJSONArray("conversations")?.apply {
                        indices.forEach {
                            add(ChatDialog(getJSONObject(it)))
                        }
                    }
                },
                messageNotificationCount = jsonObject.optInt("message_notification_count"),
                configurations = jsonObject.optJSONObject("configurations")
                        ?.run { Configurations.createFromJson(this) } ?: Configurations())
    }
}
