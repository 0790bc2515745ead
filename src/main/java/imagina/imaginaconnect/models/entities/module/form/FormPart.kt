/*
 * Represents one form section with its questions, built from JSON by create and parcelable between
 * Android components. writeToParcel and CREATOR must stay in step: id, then title, then a question
 * count followed by each FormQuestion in order.
 */
package imagina.imaginaconnect.models.entities.module.form

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class FormPart(
    val id: Long,
    val title: String,
    val questions: List<FormQuestion>
) : Parcelable {

    companion object {
        fun create(jsonObject: JSONObject): FormPart {
            val questions = mutableListOf<FormQuestion>()

            jsonObject.optJSONArray("list_questions")?.let { questionsJson ->
                for (i in questionsJson.indices()) {
                    // Questions keep the order of "list_questions", and an absent array gives a
                    // part with no questions.
                    questions.add(FormQuestion.create(questionsJson.getJSONObjectOrEmpty(i)))
                }
            }

            return FormPart(
                id = jsonObject.optLong("id"),
                title = jsonObject.optString("title"),
                questions = questions
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FormPart> = object : Parcelable.Creator<FormPart> {
            override fun createFromParcel(parcel: Parcel): FormPart {
                val id = parcel.readLong()
                // Title is non-null in this class, so writeToParcel always writes a string here.
                val title = parcel.readString()!!
                val questions = mutableListOf<FormQuestion>()
                val questionCount = parcel.readInt()
                // The count tells how many FormQuestion records follow. For example, 3 means three
                // questions are read back to back before this part ends.
                repeat(questionCount) { questions.add(FormQuestion.CREATOR.createFromParcel(parcel)) }

                return FormPart(id, title, questions)
            }
            override fun newArray(size: Int): Array<FormPart?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeInt(questions.size)
        // Each question writes itself straight after the count, matching the reading loop in
        // CREATOR.
        questions.forEach { it.writeToParcel(parcel, flags) }
    }

}
