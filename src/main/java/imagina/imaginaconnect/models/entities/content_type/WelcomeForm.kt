/*
 * Builds a welcome form and its parts from JSON, handing each part to WelcomeFormPart for parsing.
 * Only percentage stays mutable after parsing.
 */
package imagina.imaginaconnect.models.entities.content_type

import org.json.JSONObject

class WelcomeForm (
    val id: Int,
    val title: String,
    val description: String,
    var percentage: Int,
    val cover: String,
    val parts: List<WelcomeFormPart>
) {

    companion object {
        fun createFromJson(jsonObject: JSONObject): WelcomeForm {
            val partList = ArrayList<WelcomeFormPart>()
            // A missing "parts" array gives an empty list, but getJSONObject throws JSONException
            // when an element is not an object, which aborts the whole form.
            jsonObject.optJSONArray("parts")?.also { array ->
                for (i in 0 until array.length()) {
                    partList.add(WelcomeFormPart.createFromJson(array.getJSONObject(i)))
                }
            }

            val id = jsonObject.optInt("id")
            val title = jsonObject.optString("title")
            val description = jsonObject.optString("description")
            val percentage = jsonObject.optInt("percentage")
            val cover = jsonObject.optString("cover")

            return WelcomeForm(id, title, description, percentage, cover, partList)
        }
    }
}
