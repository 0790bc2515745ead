/*
 * Models one form question and rebuilds it either from a server JSON object or from an Android
 * Parcel. The JSON path reads lowercase type keys and optional fields with defaults, and it builds
 * each proposition through FormProposition.create. The Parcel path relies on writeToParcel and
 * CREATOR handling the fields in exactly the same order. The propositions are written as a count
 * followed by each proposition's own parcel data.
 */
package imagina.imaginaconnect.models.entities.module.form

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class FormQuestion(
    val id: String,
    val question: String,
    val type: FormQuestionType,
    val propositions: List<FormProposition>,
    val required: Boolean,
    val nbAnswersMaximum: Int,
    val nbAdditionalAnswers: Int,
    val additionalAnswersPlaceholder: String,
    val data: String
) : Parcelable {

    enum class FormQuestionType {
        FREE,
        ONLY,
        ONLY_PICKER,
        MULTI,
        UNKNOWN;

        /**
         * Returns the same lowercase keys that fromString accepts, so fromString(t.toString())
         * gives back t; the parcel code uses name instead.
         */
        override fun toString(): String {
            return when (this) {
                FREE -> "free"
                ONLY -> "only"
                ONLY_PICKER -> "only_picker"
                MULTI -> "multi"
                UNKNOWN -> "unknown"
            }

        }

        companion object {

            /**
             * Matching is exact and case-sensitive, so "FREE", an unrecognised value, or an absent
             * "type" (read as an empty string) all map to UNKNOWN.
             */
            fun fromString(value: String): FormQuestionType {
                return when (value) {
                    "free" -> FREE
                    "only" -> ONLY
                    "only_picker" -> ONLY_PICKER
                    "multi" -> MULTI
                    else -> UNKNOWN
                }
            }
        }

    }

    companion object {

        fun create(jsonObject: JSONObject): FormQuestion =
            jsonObject.run {

                val propositions: MutableList<FormProposition> =
                    mutableListOf()

                // If "list_propositions" is missing or is not an array, the question gets an empty
                // proposition list instead of an error.
                optJSONArray("list_propositions")?.let { propositionsJSON ->

                    for (index in propositionsJSON.indices()) {
                        propositions.add(
                            FormProposition.create(
                                propositionsJSON.getJSONObjectOrEmpty(
                                    index
                                )
                            )
                        )
                    }
                }

                // "required" is true only when its string form is exactly "true", and missing
                // numbers default to 0; "data" falls back to the "answer" value when absent.
                FormQuestion(
                    optString("id"),
                    optString("question"),
                    FormQuestionType.fromString(optString("type")),
                    propositions,
                    optString("required") == "true",
                    optInt("nb_answers_maximum"),
                    optInt("nb_additional_answers"),
                    optString("additional_answers_placeholder"),
                    optString("data", optString("answer"))
                )
            }

        @JvmField
        val CREATOR: Parcelable.Creator<FormQuestion> = object : Parcelable.Creator<FormQuestion> {
            // Reads the fields in the same order writeToParcel writes them; any change to one side
            // must be mirrored in the other.
            override fun createFromParcel(source: Parcel): FormQuestion = FormQuestion(
                source.readString()!!,
                source.readString()!!,
                FormQuestionType.valueOf(source.readString()!!),
                mutableListOf<FormProposition>().apply {
                    // The count written before the propositions says how many nested
                    // FormProposition records to read back.
                    repeat(source.readInt()) {
                        add(FormProposition.CREATOR.createFromParcel(source))
                    }
                },
                source.readInt() != 0,
                source.readInt(),
                source.readInt(),
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int): Array<FormQuestion?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(id)
            writeString(question)
            // Writes the enum name (e.g. ONLY_PICKER), not toString's "only_picker", because
            // createFromParcel decodes it with valueOf.
            writeString(type.name)
            writeInt(propositions.size)
            propositions.forEach { it.writeToParcel(out, flags) }
            writeInt(if (required) 1 else 0)
            writeInt(nbAnswersMaximum)
            writeInt(nbAdditionalAnswers)
            writeString(additionalAnswersPlaceholder)
            writeString(data)
        }
    }

}
