/*
 * Models a form section that groups fields. It is built either from JSON, reading its title and
 * field list, or from a Parcel, and writes itself back to a Parcel in the same order. Its hidden
 * flag is derived from its fields while they are parsed.
 */
package imagina.imaginaconnect.models.entities

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class Part : PartItem {
    var title: String? = null
    val fields: List<PartField>


    /**
     * Reads must follow the order in writeToParcel: base data, then title, then the field list.
     */
    constructor(parcel: Parcel) : super(parcel) {
        title = parcel.readString()
        fields = parcel.createTypedArrayList(PartField.CREATOR) as List<PartField>
    }

    constructor(jsonObject: JSONObject) : super(Type.TYPE_PART) {
        title = getStringValue("title", jsonObject)
        val fieldArray = jsonObject.optJSONArray("fields")
        // With fields [hidden, visible], isHidden goes true, true, false. A missing fields array
        // gives an empty list and leaves the inherited default of true.
        fields = fieldArray?.let {
            (0 until fieldArray.length()).map { index ->
                val fieldJsonObject = fieldArray.getJSONObject(index)
                val partField = PartField(fieldJsonObject)
                // The part stays hidden only while all of its fields are hidden
                isHidden = isHidden && partField.isHidden
                return@map partField
            }
        } ?: run { emptyList() }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeTypedList(fields)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Part> {
        override fun createFromParcel(parcel: Parcel): Part {
            return Part(parcel)
        }

        override fun newArray(size: Int): Array<Part?> {
            return arrayOfNulls(size)
        }
    }
}
