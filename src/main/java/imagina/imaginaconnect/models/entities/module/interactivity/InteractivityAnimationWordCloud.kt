/*
 * Extracts word-cloud voting settings from an optional "configurations" object, falling back to
 * not voted, a one-word maximum and an empty link when that object is absent.
 */
package imagina.imaginaconnect.models.entities.module.interactivity

import org.json.JSONObject

class InteractivityAnimationWordCloud(jsonObject: JSONObject) {
    val userHasVoted: Boolean
    val nbWordsMaximum: Int
    val resultsLink: String

    init {
        val configurations = jsonObject.optJSONObject("configurations")
        userHasVoted = configurations != null && configurations.optInt("user_has_voted") == 1
        // The default of 1 applies only when configurations is missing; if it is present without
        // the key, optInt gives 0.
        nbWordsMaximum = if (configurations != null) configurations.optInt("nb_words_maximum") else 1
        resultsLink = (if (configurations != null) configurations.optString("results_link") else null) ?: ""
    }
}
