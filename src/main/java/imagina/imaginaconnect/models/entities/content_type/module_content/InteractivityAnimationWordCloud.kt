/*
 * Reads the word-cloud voting flag and the maximum words per entry from the "configurations"
 * object.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import org.json.JSONObject

class InteractivityAnimationWordCloud(jsonObject: JSONObject) {

    val userHasVoted: Boolean
    val nbWordsMaximum: Int

    init {
        jsonObject.optJSONObject("configurations").let {
            userHasVoted = (it?.optInt("user_has_voted") == 1)
            // The value is 1 only when "configurations" is absent. If that object exists but lacks
            // the key, optInt gives 0.
            nbWordsMaximum = it?.optInt("nb_words_maximum") ?: 1
        }
    }
}
