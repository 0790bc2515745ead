/*
 * Holds one animation entry, built either from a JSON object by create or from a Parcel when
 * Android recreates it. Fields are written to and read from the Parcel in one fixed order, so the
 * private constructor and writeToParcel must change together.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

data class Animation(
    val id: Long,
    val title: String,
    val type: String,
    val image: String,
    val backgroundColor: String,
    val actionTitle: String,
    val typeIcon: String,
    val displayResults: Boolean,
    val resultsLink: String
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Animation> = object : Parcelable.Creator<Animation> {
            override fun createFromParcel(parcel: Parcel) = Animation(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Animation>(size)
        }

        /**
         * Missing keys do not throw: optLong and optInt give 0 and optString gives an empty
         * string.
         */
        fun create(jsonObject: JSONObject): Animation {
            val id =  jsonObject.optLong("id")
            val title = jsonObject.optString("title")
            val type = jsonObject.optString("type")
            val image = jsonObject.optString("image")
            val color = jsonObject.optString("background_color")
            val actionTitle = jsonObject.optString("action_title")
            val typeIcon = jsonObject.optString("type_icon")
            // Only exactly 1 counts as true; 0, 2 or a missing key all give false.
            val displayResults = jsonObject.optInt("display_results") == 1
            val resultLink = jsonObject.optString("results_link")

            return Animation(id, title, type, image, color, actionTitle, typeIcon, displayResults, resultLink)
        }
    }

    /**
     * Reads in the same order writeToParcel writes, and the !! holds because every string property
     * is non-null when written.
     */
    private constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt() != 0,
        source.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(image)
        parcel.writeString(backgroundColor)
        parcel.writeString(actionTitle)
        parcel.writeString(typeIcon)
        parcel.writeInt(if (displayResults) 1 else 0)
        parcel.writeString(resultsLink)
    }
}
