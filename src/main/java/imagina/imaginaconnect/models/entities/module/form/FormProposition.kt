/*
 * Holds one answer choice, an id and a title, read from JSON and parcelable between Android
 * components.
 */
package imagina.imaginaconnect.models.entities.module.form

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class FormProposition(
    val id: Long,
    val title: String
) : Parcelable {

    companion object {
        fun create(jsonObject: JSONObject): FormProposition {
            return FormProposition(
                id = jsonObject.optLong("id"),
                title = jsonObject.optString("title")
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<FormProposition> = object : Parcelable.Creator<FormProposition> {
            // Reads fields in the order writeToParcel writes them, id then title. Changing one
            // side without the other misreads the parcel and any records after it.
            override fun createFromParcel(parcel: Parcel): FormProposition = FormProposition(parcel.readLong(), parcel.readString()!!)
            override fun newArray(size: Int): Array<FormProposition?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
    }

}
