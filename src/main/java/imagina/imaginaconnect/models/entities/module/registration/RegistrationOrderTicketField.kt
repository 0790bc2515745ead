/*
 * Builds typed registration form fields from JSON as questions on top of BaseFormQuestion.
 * createField reads "type" and picks a typed factory. Each factory calls createFromJson for the
 * shared parsing of proposals, conditional display ids, field options and scalar attributes, then
 * fills value from the base class's data. date, file, free and unknown types stay String fields,
 * while only becomes an Int and multi a list of Ints. createFromJson never sets value,
 * generatedId, associatedId or ticketModelId, so those keep their defaults.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.getStringOrNull
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion.FieldOption
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion.FieldOption.DateRange
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion.QuestionType
import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion.ValidationType
import java.time.format.DateTimeFormatter
import org.json.JSONException
import org.json.JSONObject

/**
 * T is the type of value: String, Int or List<Int> when the field is built through createField.
 */
open class RegistrationOrderTicketField<T>(id: Int,
                                           title: String,
                                           type: QuestionType,
                                           required: Boolean,
                                           val duplicate: Boolean,
                                           proposals: List<RegistrationOrderTicketProposition>,
                                           conditionalDisplay: List<Int>,
                                           answer: String,
                                           label: String,
                                           value: T? = null,
                                           validationType: ValidationType = ValidationType.DEFAULT,
                                           var generatedId: Int = NO_GENERATED_ID,
                                           var associatedId: Int = NO_GENERATED_ID,
                                           options: List<FieldOption> = emptyList(),
                                           nbAnswersMaximum: Int = 0,
                                           isDisplay: Boolean = true,
                                           errorLabel: String = "",
                                           var ticketModelId: Int = 0
                                                               ) : BaseFormQuestion<T>(id,
        title,
        type,
        proposals,
        required,
        answer,
        label,
        value,
        false,
        validationType,
        options,
        nbAnswersMaximum,
        conditionalDisplay,
        isDisplay,
        errorLabel = errorLabel) {
    // Checks the base class's data, not value, so a multi field whose text "abc" parsed to an
    // empty list still counts as non-empty.
    fun isEmpty() = data.isEmpty()

    companion object {
        // Int.MIN_VALUE is the default for generatedId and associatedId, so comparing against it
        // tells whether an id was ever assigned.
        const val NO_GENERATED_ID = Int.MIN_VALUE

        @Throws(JSONException::class)
        private fun createFreeField(jsonObject: JSONObject): RegistrationOrderTicketField<String> {
            return createFromJson<String>(jsonObject).also {
                it.value = it.data
            }
        }

        @Throws(JSONException::class)
        private fun createOnlyField(jsonObject: JSONObject): RegistrationOrderTicketField<Int> {
            return createFromJson<Int>(jsonObject).also {
                // A blank or non-numeric text gives a null value rather than an error, e.g. "12"
                // gives 12 and "" gives null; the cast throws ClassCastException if data is not a
                // String.
                it.value = (it.data as String).toIntOrNull()
            }
        }

        @Throws(JSONException::class)
        private fun createMultiField(jsonObject: JSONObject): RegistrationOrderTicketField<List<Int>> {
            return createFromJson<List<Int>>(jsonObject).also {
                // Splits on commas without trimming, so "3,abc, 7" gives [3], because "abc" and "
                // 7" both fail toIntOrNull and mapNotNull drops them; an empty text gives an empty
                // list.
                it.value = if ((it.data as String).isNotEmpty()) {
                    (it.data as String).split(",").mapNotNull {
                        it.toIntOrNull()
                    }.toMutableList()
                } else {
                    mutableListOf()
                }
            }
        }

        @Throws(JSONException::class)
        fun createField(jsonObject: JSONObject): RegistrationOrderTicketField<*> {
            // A missing type gives an empty string, which falls to the else branch and is built as
            // a free String field, matching getTypeFromString's FREE default.
            val type = jsonObject.optString("type")
            val field: RegistrationOrderTicketField<*> = when (type) {
                "date" -> createFreeField(jsonObject)
                "file" -> createFreeField(jsonObject)
                "free" -> createFreeField(jsonObject)
                "only" -> createOnlyField(jsonObject)
                "multi" -> createMultiField(jsonObject)
                else -> createFreeField(jsonObject)
            }

            return field
        }

        @Throws(JSONException::class)
        fun <T> createFromJson(jsonObject: JSONObject): RegistrationOrderTicketField<T> {

            val propositions = mutableListOf<RegistrationOrderTicketProposition>()
            jsonObject.optJSONArray("proposals")?.let { array ->
                for (i in 0 until array.length()) {
                    // getJSONObject throws JSONException when an element is not an object, so one
                    // malformed proposal aborts the whole field.
                    val slide = array.getJSONObject(i)
                    val proposition = RegistrationOrderTicketProposition.createFromJson(slide)
                    propositions += proposition
                }
            }

            val conditionalDisplays = mutableListOf<Int>()
            jsonObject.optJSONArray("conditional_display")?.let { array ->
                for (i in 0 until array.length()) {
                    // optInt yields 0 for entries that are not numbers, so they are kept as id 0
                    // instead of being skipped.
                    val display = array.optInt(i)
                    conditionalDisplays += display
                }
            }

            val fieldOptions = mutableListOf<FieldOption>()
            // Options are added only when field_options is present, and then all three are added;
            // without it the list stays empty.
            jsonObject.optJSONObject("field_options")?.let { fieldOptionObject ->
                // character limit
                val characterLimit = fieldOptionObject.optInt("field_character_limit", -1)
                fieldOptions += FieldOption.CharacterLimit(characterLimit)

                // free field type
                val freeFieldType = fieldOptionObject.optString("field_free_type", "default")
                fieldOptions += getFreeFieldType(freeFieldType)

                // date fields
                val hour = fieldOptionObject.optInt("time") == 1
                // The fallback "null" is compared as text in getDateField, where it leaves that
                // bound open.
                val dateBegin = fieldOptionObject.optString("date_begin", "null")
                val dateEnd = fieldOptionObject.optString("date_end", "null")
                fieldOptions += getDateField(dateBegin, dateEnd, hour)
            }

            return RegistrationOrderTicketField<T>(id = jsonObject.optInt("id"),
                    title = jsonObject.optString("title"),
                    type = jsonObject.getStringOrNull("type").let {
                        getTypeFromString(it ?: "free")
                    },
                    required = jsonObject.optInt("required") == 1,
                    duplicate = jsonObject.optInt("duplicate") == 1,
                    proposals = propositions,
                    conditionalDisplay = conditionalDisplays,
                    answer = jsonObject.getStringOrEmpty("answer"),
                    label = jsonObject.optString("label"),
                    options = fieldOptions,
                    nbAnswersMaximum = jsonObject.optInt("nb_answers_maximum"))
        }


        // Any value other than number or string, including the "default" fallback, gives Untyped.
        private fun getFreeFieldType(type: String): FieldOption.FieldType {
            when (type) {
                "number" -> return FieldOption.FieldType.NumberType
                "string" -> return FieldOption.FieldType.StringType
                else -> return FieldOption.FieldType.Untyped
            }
        }

        private fun getDateField(dateBegin: String, dateEnd: String, time: Boolean): DateRange {
            // The time flag picks the pattern, so with time set to 1 a bound written as a date
            // alone throws DateTimeParseException out of createFromJson; the same pattern string
            // travels into DateRange.
            val format = if (time) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd"
            val formatter = DateTimeFormatter.ofPattern(format)
            val startAccessor = if (dateBegin == "null") null else formatter.parse(dateBegin)
            val endAccessor = if (dateEnd == "null") null else formatter.parse(dateEnd)


            return DateRange(format, startAccessor, endAccessor)
        }

        private fun getTypeFromString(value: String): QuestionType {
            when (value) {
                "date" -> return QuestionType.DATE
                "file" -> return QuestionType.FILE
                "free" -> return QuestionType.FREE
                "only" -> return QuestionType.ONLY
                "multi" -> return QuestionType.MULTI
                else -> return QuestionType.FREE
            }
        }
    }
}
