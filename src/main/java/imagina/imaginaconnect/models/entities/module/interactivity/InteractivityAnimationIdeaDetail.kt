/*
 * Builds an immutable idea-detail model from a JSON object. create reads the top-level fields,
 * passes each element of the comments array to Comment.createFromJson, and passes the
 * configurations object to Configurations.createFromJson. The nested factories use opt getters, so
 * a missing key gives a default value instead of throwing. Nothing is shared between calls, and
 * each call builds a fresh object graph.
 */
package imagina.imaginaconnect.models.entities.module.interactivity

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class InteractivityAnimationIdeaDetail(
    val description: String,
    val statusLabel: String,
    val statusColor: String,
    val userTitle: String,
    val userImage: String,
    val comments: List<Comment>,
    val voteStatus: Int,
    val configurations: Configurations
) {
    companion object{
        fun create(jsonObject: JSONObject): InteractivityAnimationIdeaDetail {
            val comments = mutableListOf<Comment>()
            // A missing or non-array comments value leaves the list empty instead of failing, and
            // elements keep their JSON order.
            jsonObject.optJSONArray("comments")?.let {
                for (i in it.indices) comments.add(Comment.createFromJson(it.getJSONObjectOrEmpty(i)))
            }

            return InteractivityAnimationIdeaDetail(
                description = jsonObject.getStringOrEmpty("description"),
                statusLabel = jsonObject.optString("status_label"),
                statusColor = jsonObject.optString("status_color"),
                userTitle = jsonObject.optString("user_title"),
                userImage = jsonObject.optString("user_image"),
                comments = comments,
                voteStatus = jsonObject.optInt("vote_status"),
                configurations = Configurations.createFromJson(jsonObject.getJSONObjectOrEmpty("configurations"))
            )
        }
    }

    data class Comment(
        val id: Long,
        val content: String,
        val userImage: String,
        val userTitle: String,
        val date: String,
    ) {
        companion object {
            fun createFromJson(jsonObject: JSONObject): Comment {
                return Comment(
                    id = jsonObject.optLong("id"),
                    content = jsonObject.optString("content"),
                    userImage = jsonObject.optString("user_image"),
                    userTitle = jsonObject.optString("user_title"),
                    date = jsonObject.optString("date_formatted")
                )
            }
        }
    }

    data class Configurations(
        val description: String,
        val userCanComment: Boolean,
        val voteIsOpen: Boolean,
        val userPhoto: String,
        val inputLabel: String
    ) {
        companion object {
            fun createFromJson(jsonObject: JSONObject): Configurations {
                return Configurations(
                    description = jsonObject.optString("description"),
                    userCanComment = jsonObject.optInt("user_can_comment") == 1,
                    voteIsOpen = jsonObject.optInt("vote_is_open") == 1,
                    userPhoto = jsonObject.optString("user_photo"),
                    inputLabel = jsonObject.optString("input_label")
                )
            }
        }
    }
}
