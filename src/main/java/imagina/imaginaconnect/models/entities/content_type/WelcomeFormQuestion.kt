/*
 * Builds welcome form questions from JSON objects. Each answer value is typed by question kind.
 * createFree, createOnly and createMulti all call createFromJson to read the shared fields, then
 * turn the stored answer string "data" into the typed value. The result feeds list adapters
 * through getType, and equals compares ids only.
 */
package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.controllers.adapter.WelcomeFormItem
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * isVisible starts true only when conditionalDisplay is empty, so a question with display
 * conditions stays hidden until its visibility is set elsewhere.
 */
data class WelcomeFormQuestion<T>(
    val id: Int,
    val question: String,
    val type: QuestionType,
    val propositions: MutableList<WelcomeFormProposition>,
    val required: Boolean,
    val data: String,
    val conditionalDisplay: List<Long>,
    var value: T? = null,
    var isValid: Boolean = true,
    var isVisible: Boolean = conditionalDisplay.isEmpty(),
    val fieldOptions: List<FieldOption> = emptyList()
) : WelcomeFormItem, RoundCardItem{

    companion object {

        @Throws(JSONException::class)
        private fun <T> createFromJson(jsonObject: JSONObject): WelcomeFormQuestion<T> {
            val id: Int = jsonObject.optInt("id")
            // A missing key and a JSON null both give an empty data string. The factories treat
            // that as no answer.
            val data : String = getString(jsonObject, "data")
            val propositions : MutableList<WelcomeFormProposition> = ArrayList()

            val type: QuestionType = getTypeFromString(jsonObject.optString("type"))

            val listPropositionsJson = jsonObject.optJSONArray("list_propositions")
            if (listPropositionsJson != null) {
                for (i in 0 until listPropositionsJson.length()) {
                    val proposition = WelcomeFormProposition.createFromJson(listPropositionsJson.getJSONObject(i), id)
                    // Data holds selected proposition ids joined by commas with no spaces. For
                    // example, "3,7" marks propositions 3 and 7 as selected. Matching compares
                    // exact text, so " 7" would not match 7.
                    proposition.selected = data.split(',').contains(proposition.id.toString())
                    propositions.add(proposition)
                }
            }
            val conditionalDisplay: MutableList<Long> = ArrayList()
            val conditionalDisplayJson = jsonObject.optJSONArray("conditional_display")
            if (conditionalDisplayJson != null) {
                for (i in 0 until conditionalDisplayJson.length()) {
                    val value = conditionalDisplayJson.optLong(i)
                    // optLong yields 0 for entries that are not numbers, so this drops them along
                    // with any zero or negative ids.
                    if(value > 0){
                        conditionalDisplay.add(value)
                    }
                }
            }
            val fieldOptionsFinal: MutableList<FieldOption> = ArrayList()
            if(type == QuestionType.FREE){
                val fieldOptions = jsonObject.optJSONObject("field_options")
                // A missing field_options object passes null, which falls through to
                // FieldOption.FREE, as does any unrecognised string.
                fieldOptionsFinal.add(getOptionFromString(fieldOptions?.optString("field_free_type")))
            }
            // The question counts as required only when the value reads as the text "true". A
            // missing key gives an empty string and so false.
            return WelcomeFormQuestion(id, jsonObject.optString("question"), type, propositions, jsonObject.optString("required") == "true", data, conditionalDisplay, fieldOptions = fieldOptionsFinal)
        }

        @Throws(JSONException::class)
        private fun getString(jsonObject: JSONObject, key: String): String {
            return if (!jsonObject.isNull(key)) jsonObject.getString(key) else ""
        }

        private fun getTypeFromString(value: String): QuestionType {
            return when (value) {
                "only" -> {
                    QuestionType.ONLY
                }
                "free" -> {
                    QuestionType.FREE
                }
                "multi" -> {
                    QuestionType.MULTI
                }
                else -> {
                    // Any other string maps to UNKNOWN, which getType rejects with an exception.
                    QuestionType.UNKNOWN
                }
            }
        }

        private fun getOptionFromString(value: String?): FieldOption {
            return when (value) {
                "textarea" -> {
                    FieldOption.TEXTAREA
                }
                "mail" -> {
                    FieldOption.MAIL
                }
                else -> {
                    FieldOption.FREE
                }
            }
        }

        @Throws(JSONException::class)
        fun createFree(jsonObject: JSONObject): WelcomeFormQuestion<String> {
            val welcomeFormQuestion = createFromJson<String>(jsonObject)
            // The free-text value is the raw data string, which is empty when no answer was
            // stored.
            welcomeFormQuestion.value = welcomeFormQuestion.data
            return welcomeFormQuestion
        }

        @Throws(JSONException::class)
        fun createOnly(jsonObject: JSONObject): WelcomeFormQuestion<Int> {
            val welcomeFormQuestion = createFromJson<Int>(jsonObject)
            // With empty data the value stays null. Data that is not a plain integer makes
            // parseInt throw NumberFormatException.
            if(welcomeFormQuestion.data.isNotEmpty()) {
                welcomeFormQuestion.value = Integer.parseInt(welcomeFormQuestion.data)
            }
            return welcomeFormQuestion
        }

        @Throws(JSONException::class)
        fun createMulti(jsonObject: JSONObject): WelcomeFormQuestion<MutableList<Int>> {
            val welcomeFormQuestion = createFromJson<MutableList<Int>>(jsonObject)
            // The value is set to a list before parsing, so a multi question never has a null
            // value. For example, data "4,9" gives [4, 9].
            welcomeFormQuestion.value = ArrayList()
            if(welcomeFormQuestion.data.isNotEmpty()){
                welcomeFormQuestion.data.split(',').forEach {
                    welcomeFormQuestion.value?.add(Integer.parseInt(it))
                }
            }
            return welcomeFormQuestion
        }
    }

    // View type ids: 1 free text, 2 single choice, 3 multiple choice
    override fun getType(): Int {
        // Each branch of the when assigns the type or throws, so the starting 3 is always
        // overwritten.
        var type = 3
        when (this.type) {
            QuestionType.ONLY ->
                type = 2
            QuestionType.FREE -> type =
                    1
            QuestionType.MULTI -> type =
                    3
            QuestionType.UNKNOWN -> throw IllegalArgumentException("Unknown type !!")
        }
        return type
    }

    /**
     * Two items are the same if their id match (don't check if value has changed)
     */
    override fun equals(other: Any?): Boolean {
        // Value, validity and visibility are ignored, so two copies with different answers still
        // compare equal.
        return other != null && other is WelcomeFormQuestion<*> && other.id == id
    }

    enum class QuestionType {
        ONLY, MULTI, FREE, UNKNOWN;
        /**
         * The lowercase name gives "only", "multi" or "free", the same strings that
         * getTypeFromString maps back to each kind.
         */
        val stringValue: String
            get() = this.name.lowercase(Locale.getDefault())
    }
}
