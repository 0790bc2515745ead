/*
 * Parses one form part and its questions from JSON, choosing the WelcomeFormQuestion factory by
 * each question's "type" string, and exposes the part as a WelcomeFormItem.
 */
package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.controllers.adapter.WelcomeFormItem

import org.json.JSONObject

data class WelcomeFormPart (
    val id: Int,
    val title: String,
    val questions: List<WelcomeFormQuestion<*>>
) : WelcomeFormItem {

    /**
     * Every part reports 0 as its item type.
     */
    override fun getType(): Int {
        return 0
    }

    companion object {
        fun createFromJson(jsonObject: JSONObject): WelcomeFormPart {
            val list = ArrayList<WelcomeFormQuestion<*>>()
            jsonObject.optJSONArray("list_questions")?.also { array ->
                for (i in 0 until array.length()) {
                    val json = array.getJSONObject(i)

                    val type = json.optString("type")

                    // Only "free", "only" and "multi" add a question, and any other or missing
                    // type is skipped. The list can therefore be shorter than the JSON array.
                    when(type) {
                        "free" -> {
                            list.add(WelcomeFormQuestion.createFree(json))
                        }
                        "only" -> {
                            list.add(WelcomeFormQuestion.createOnly(json))
                        }
                        "multi" -> {
                            list.add(WelcomeFormQuestion.createMulti(json))
                        }
                    }
                }
            }

            val id = jsonObject.optInt("id")
            val title = jsonObject.optString("title")

            return WelcomeFormPart(id, title, list)
        }
    }
}
