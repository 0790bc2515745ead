/*
 * Builds a Timeline from a JSON object: each element of the "activities" array becomes a
 * TimelineItem, and display settings are read from the "configurations" object plus its nested
 * "publication_bar_actions" object. A flag is true only when its JSON value is exactly 1. When
 * "configurations" is absent, the class defaults apply, which show the bar and every action.
 */
package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.models.entities.TimelineItem
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

/**
 * Presentation model for the content type for the Timelines
 */
data class Timeline(
        val activities: List<TimelineItem>,
        val configurations: Configurations
) {

    /**
     * Display configurations for this type of content
     */
    data class Configurations(
            val userPhoto: String? = null,
            val userTitle: String? = null,
            val timeReactualize: Int = -1,
            val displayPublicationBar: Boolean = true,
            val displayPositionAction: Boolean = true,
            val displayPhotoAction: Boolean = true,
            val displayVideoAction: Boolean = true
    ) {

        /**
         * Takes the parent object, not the configurations object. If "configurations" is present,
         * missing keys get the optInt/optString fallbacks rather than the class defaults. For
         * example, {"configurations":{"display_publication_bar":1}} gives a shown bar, three
         * hidden actions and timeReactualize 0 instead of -1.
         */
        companion object {
            /* Create the configurations from a json, falling back to the defaults */
            fun createFromJson(jsonObject: JSONObject): Configurations =
                    jsonObject.optJSONObject("configurations")?.let { configurationsObject ->
                        val postActionsObject = jsonObject.optJSONObject("configurations")
                                .getJSONObjectOrEmpty("publication_bar_actions")
                        // Arguments are positional, so their order must match the constructor's
                        // parameter order.
                        Configurations(
                                configurationsObject.optString("user_photo"),
                                configurationsObject.optString("user_title"),
                                configurationsObject.optInt("time_reactualize"),
                                configurationsObject.optInt("display_publication_bar")==1,
                                postActionsObject.optInt("position")==1,
                                postActionsObject.optInt("photo")==1,
                                postActionsObject.optInt("video")==1
                        )
                    } ?: Configurations()
        }
    }

    /**
     * When "activities" is missing or not an array, the list is empty, and the configurations are
     * still read from the same object.
     */
    companion object {
        /* Create the content structure from a json*/
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject) = Timeline(
                jsonObject.optJSONArray("activities")?.let { array ->
                    mutableListOf<TimelineItem>().apply {
                        (0 until array.length()).forEach {
                            // getJSONObject throws JSONException if an element is not an object,
                            // which aborts the whole parse.
                            add(TimelineItem(array.getJSONObject(it)))
                        }
                    }
                } ?: emptyList(),
                Configurations.createFromJson(jsonObject)
        )
    }
}
