/*
 * Represents one input field of a form part, built from JSON or restored from a Parcel, and also
 * usable as a round-card list item. The type string is mapped to a FieldType enum, and strings it
 * does not recognise fall back to UNKNOWN. The Parcel constructor and writeToParcel must keep the
 * same field order after the PartItem base data.
 */
package imagina.imaginaconnect.models.entities

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import org.json.JSONObject

class PartField : PartItem, RoundCardItem {
    val id: String?
    val fieldType: FieldType
    val placeholder: String?
    val label: String?
    var value: String?
    val required: Boolean
    val enabled: Boolean

    constructor(parcel: Parcel) : super(parcel) {
        id = parcel.readString()
        // The parcel holds the enum's string value, so passing it through convertStringToFieldType
        // restores the same type.
        fieldType = PartField.convertStringToFieldType(parcel.readString())
        placeholder = parcel.readString()
        label = parcel.readString()
        value = parcel.readString()
        // Booleans are sent as the ints 1 or 0.
        required = parcel.readInt() == 1
        enabled = parcel.readInt() == 1
    }

    constructor(jsonObject: JSONObject) : super(Type.TYPE_FIELD) {
        id = getStringValue("id", jsonObject)
        fieldType = convertStringToFieldType(getStringValue("type", jsonObject))
        placeholder = getStringValue("placeholder", jsonObject)
        label = getStringValue("label", jsonObject)
        value = getStringValue("value", jsonObject)

        // An absent or null required key means required; otherwise only 1 counts, so 0 or 2 give
        // false, and getInt throws if the value is not numeric.
        required = jsonObject.isNull("required") || jsonObject.getInt("required") == 1
        // Without is_hidden the field keeps the inherited default of true, so it is hidden.
        if (!jsonObject.isNull("is_hidden")) {
            isHidden = jsonObject.getInt("is_hidden") == 1
        }
        // Same rule as required: absent or null means enabled.
        enabled = jsonObject.isNull("enabled") || jsonObject.getInt("enabled") == 1
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(id)
        parcel.writeString(fieldType.value)
        parcel.writeString(placeholder)
        parcel.writeString(label)
        parcel.writeString(value)
        parcel.writeInt(if (required) 1 else 0)
        parcel.writeInt(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    enum class FieldType(val value: String) {
        TEXT("text"),
        TEXT_AREA("textarea"),
        PASSWORD("password"),
        PHONE("phone"),
        EMAIL("email"),
        URL("url"),
        UNKNOWN("unknown")
    }

    companion object CREATOR : Parcelable.Creator<PartField> {
        override fun createFromParcel(parcel: Parcel): PartField {
            return PartField(parcel)
        }

        override fun newArray(size: Int): Array<PartField?> {
            return arrayOfNulls(size)
        }

        /**
         * A null or unrecognised string maps to UNKNOWN; matching is exact and case-sensitive, so
         * "Text" also gives UNKNOWN.
         */
        fun convertStringToFieldType(value: String?): FieldType {
            return when (value) {
                FieldType.TEXT.value -> FieldType.TEXT
                FieldType.TEXT_AREA.value -> FieldType.TEXT_AREA
                FieldType.PASSWORD.value -> FieldType.PASSWORD
                FieldType.PHONE.value -> FieldType.PHONE
                FieldType.EMAIL.value -> FieldType.EMAIL
                FieldType.URL.value -> FieldType.URL
                else -> FieldType.UNKNOWN
            }
        }
    }
}
