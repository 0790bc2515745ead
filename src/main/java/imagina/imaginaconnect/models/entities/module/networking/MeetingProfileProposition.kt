/*
 * One answer option of a profile question. It is read from the JSON keys "id" and "title", and
 * writeToParcel and the Parcel constructor pass it as an int followed by a string.
 */
package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class MeetingProfileProposition(
    val id: Int,
    val value: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MeetingProfileProposition> {

        /**
         * The id given to options that createDefault builds from a bare string and not from JSON.
         */
        const val DEFAULT_PROPOSITION_ID = -1

        override fun createFromParcel(parcel: Parcel): MeetingProfileProposition {
            return MeetingProfileProposition(parcel)
        }

        override fun newArray(size: Int): Array<MeetingProfileProposition?> {
            return arrayOfNulls(size)
        }

        /**
         * A missing "id" gives 0 and a missing "title" gives "".
         */
        fun create(jsonObject: JSONObject): MeetingProfileProposition = MeetingProfileProposition(
            jsonObject.optInt("id"),
            jsonObject.optString("title")
        )

        fun createDefault(value: String): MeetingProfileProposition = MeetingProfileProposition(DEFAULT_PROPOSITION_ID, value)
    }

    /**
     * Reads in writeToParcel order; a null string becomes "".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: ""
    )
}
