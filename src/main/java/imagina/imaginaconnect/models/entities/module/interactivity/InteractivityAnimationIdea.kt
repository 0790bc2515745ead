/*
 * Builds an immutable model of an idea-proposal animation from a JSON response: a list of
 * propositions plus one configuration block. The outer create reads the "propositions" array and
 * the "configurations" object and delegates each element to the nested create factories. Only
 * Proposition is Parcelable, so it alone can go into a Bundle or Intent by itself.
 */
package imagina.imaginaconnect.models.entities.module.interactivity

import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

data class InteractivityAnimationIdea(val propositions: List<Proposition>, val configurations: Configurations) {

    @Parcelize
    data class Proposition(
        val id: Long,
        val title: String,
        val description: String,
        val userTitle: String,
        val userImage: String,
        val statusLabel: String,
        val statusColor: String
    ): Parcelable {
        companion object {
            /**
             * Uses org.json opt* getters, so missing keys give defaults (0 for id, empty text for
             * strings) instead of throwing.
             */
            fun create(jsonObject: JSONObject): Proposition {
                return jsonObject.run {
                    Proposition(
                        id = optLong("id"),
                        title = optString("title"),
                        description = optString("description"),
                        userTitle = optString("user_title"),
                        userImage = optString("user_image"),
                        statusLabel = optString("status_label"),
                        statusColor = optString("status_color")
                    )
                }
            }
        }
    }

    data class Configurations(
        val description: String,
        val userCanPropose: Boolean,
        val userPhoto: String,
        val inputLabel: String,
        val resultsLink: String
    ) {
        companion object {
            fun create(jsonObject: JSONObject): Configurations {
                return jsonObject.run {
                    Configurations(
                        description = getStringOrEmpty("description"),
                        userCanPropose = optInt("user_can_propose")==1,
                        userPhoto = optString("user_photo"),
                        inputLabel = optString("input_label"),
                        resultsLink = optString("results_link")
                    )
                }
            }
        }
    }

    companion object {
        fun create(jsonObject: JSONObject): InteractivityAnimationIdea {
            val propositions = mutableListOf<Proposition>()

            // A missing or non-array "propositions" makes optJSONArray return null, so the loop is
            // skipped and the list stays empty.
            jsonObject.optJSONArray("propositions")?.run {
                for (index in indices()) {
                    propositions.add(Proposition.create(getJSONObjectOrEmpty(index)))
                }
            }

            // Configurations is built on every call, even when the "configurations" key is absent,
            // through the getJSONObjectOrEmpty helper.
            return InteractivityAnimationIdea(propositions, Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations")))
        }
    }
}
