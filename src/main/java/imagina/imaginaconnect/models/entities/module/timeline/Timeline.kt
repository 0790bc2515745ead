/*
 * Parses a timeline JSON object into its items and display settings: "activities" becomes the item
 * list, and the same root object is passed on to Configurations.createFromJson. A missing array
 * gives an empty list, and a missing "configurations" object gives the defaults.
 */
package imagina.imaginaconnect.models.entities.module.timeline

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

data class Timeline(
    val activities: List<TimelineItem>,
    val configurations: Configurations
){
    companion object{
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject): Timeline{
            val activities = jsonObject.optJSONArray("activities")?.let {
                mutableListOf<TimelineItem>().apply {
                    for(i in 0 until it.length())
                        // Each array element must be a JSON object, or getJSONObject throws a
                        // JSONException.
                        add(TimelineItem(it.getJSONObject(i)))
                }
            }?: emptyList()

            return Timeline(activities, Configurations.createFromJson(jsonObject))
        }
    }

    data class Configurations(
        val userPhoto: String? = null,
        val userTitle: String? = null,
        val timeReactualize: Int = -1,
        val displayPublicationBar: Boolean = true,
        val displayPositionAction: Boolean = true,
        val displayPhotoAction: Boolean = true,
        val displayVideoAction: Boolean = true
    ){
        companion object{
            /**
             * Defaults apply only when "configurations" is absent. Once it is present, optInt
             * returns 0 for missing keys, so timeReactualize becomes 0 rather than -1. Each flag
             * is true only for the value 1; for example, "video": 2 gives false.
             */
            fun createFromJson(jsonObject: JSONObject): Configurations = jsonObject.optJSONObject("configurations")?.let { conf ->
                val publicationActions = conf.getJSONObjectOrEmpty("publication_bar_actions")
                Configurations(
                    conf.optString("user_photo"),
                    conf.optString("user_title"),
                    conf.optInt("time_reactualize"),
                    conf.optInt("display_publication_bar") == 1,
                    publicationActions.optInt("position") == 1,
                    publicationActions.optInt("photo") == 1,
                    publicationActions.optInt("video") == 1
                )
            }?: Configurations()
        }
    }
}
