/*
 * Base for form parts and fields, holding a hidden flag and a part or field type tag that
 * subclasses parse from JSON or a Parcel. Subclasses call the base writeToParcel first.
 */
package imagina.imaginaconnect.models.entities

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

abstract class PartItem : Parcelable {
    open var isHidden = true
    val type: Type

    constructor(parcel: Parcel) {
        isHidden = parcel.readInt() == 1
        // The type is encoded as 1 for a part and 0 for a field.
        type = if (parcel.readInt() == 1) Type.TYPE_PART else Type.TYPE_FIELD
    }

    constructor(type: Type) {
        this.type = type
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isHidden) 1 else 0)
        parcel.writeInt(if (type == Type.TYPE_PART) 1 else 0)
    }

    enum class Type {
        TYPE_PART, TYPE_FIELD
    }

    /**
     * Returns null for a missing or JSON-null key instead of a string.
     */
    protected fun getStringValue(key: String, jsonObject: JSONObject): String? {
        return if(jsonObject.isNull(key)) null else jsonObject.getString(key)
    }
}
