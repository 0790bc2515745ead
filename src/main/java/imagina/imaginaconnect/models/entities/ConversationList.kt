/*
 * Builds a chat conversation list from a server JSON object: each entry of the conversations array
 * becomes a ChatDialog, kept alongside the unread message count and the refresh configuration.
 */
package imagina.imaginaconnect.models.entities

import imagina.imaginaconnect.models.entities.profile_chat.ChatDialog
import imagina.imaginaconnect.ressources.indices

import org.json.JSONException
import org.json.JSONObject

/**
 * @property conversations List of conversations
 * @property messageNotificationCount Message notification count
 */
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
             * When the configurations object exists, a missing key reads as 0 through optInt
             * instead of the declared defaults; those defaults apply only when the whole object is
             * absent.
             */
            fun createFromJson(jsonObject: JSONObject) =
                Configurations(
                    jsonObject.optInt("time_reactualize"),
                    jsonObject.optInt("minimum_time_reactualize")
                )
        }
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun createFromJson(jsonObject: JSONObject): ConversationList {

            // Conversations
            val chatDialogArrayList: MutableList<ChatDialog> = mutableListOf()
            // A missing conversations array yields an empty list, but getJSONObject throws
            // JSONException if an element is not an object.
            jsonObject.optJSONArray("conversations")?.let {
                for (i in it.indices()) {
                    chatDialogArrayList.add(ChatDialog(it.getJSONObject(i)))
                }
            }

            // Reads as 0 when the key is absent or not numeric.
            val notificationCount = jsonObject.optInt("message_notification_count")
            val configurations = jsonObject.optJSONObject("configurations")?.let {
                Configurations.createFromJson(it)
            } ?: Configurations()

            return ConversationList(chatDialogArrayList, notificationCount, configurations)
        }
    }
}
