/*
 * Builds networking profile questions from JSON and carries them between Android components as
 * Parcelables. create picks a factory from the JSON "type" string. Each factory calls
 * internalCreate for the shared fields, then parses "value" into its own type: a String for free
 * text and files, an Int for single choice, a List<Int> for multi choice and an Array<String> for
 * tags. The same object is also a list item, and getType turns its kind into a view type number.
 * writeToParcel and the Parcel constructor must keep the same field order, with isLocal and value
 * after the constructor fields.
 */
package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter
import org.json.JSONObject

/**
 * T is the type of the answer and is fixed by whichever factory builds the field; isValid and
 * fileName are mutable so callers can update them after parsing.
 */
data class MeetingProfileField<T>(
        val id: Int,
        val question: String,
        val type: MeetingProfileFieldType,
        val propositions: List<MeetingProfileProposition>,
        val required: Boolean,
        val isHidden: Boolean,
        val isDisabled: Boolean,
        val inputType: FieldInputType = FieldInputType.UNSET,
        val prefix: String,
        val placeholder: String,
        val image: String,
        var isValid: Boolean = true,
        var fileName: String? = null) : Parcelable, NetworkingProfileAdapter.MeetingProfileItem, RoundCardItem {

    /**
     * The current answer, typed by T; null until a factory or the Parcel constructor sets it.
     */
    var value: T? = null

    /**
     * No JSON factory sets this, so fields built by create start false; a parcel round trip keeps
     * its value.
     */
    var isLocal: Boolean = false

    /**
     * Reads in writeToParcel order; a missing or unrecognised serialized enum falls back to FREE
     * for type and UNSET for inputType, and null strings become "".
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readSerializable() as? MeetingProfileFieldType ?: MeetingProfileFieldType.FREE,
            parcel.createTypedArrayList(MeetingProfileProposition.CREATOR)?.toMutableList() ?: mutableListOf(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.readSerializable() as? FieldInputType ?: FieldInputType.UNSET,
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readString()) {
        // isLocal and value are not constructor parameters, so they are read last, after fileName.
        isLocal = parcel.readByte() != 0.toByte()
        // T is erased at runtime, so this cast checks nothing; a mismatched value only fails later
        // where it is used as T.
        @Suppress("UNCHECKED_CAST")
        value = parcel.readValue(MeetingProfileField::class.java.classLoader) as T?
    }

    // Maps the field type to the list item type
    override fun getType(): Int {
        // The when covers every MeetingProfileFieldType constant with no else, so adding a
        // constant stops compilation here until it gets its own number.
        return when (type) {
            MeetingProfileFieldType.FILE -> 9
            MeetingProfileFieldType.ONLY -> 5
            MeetingProfileFieldType.MULTI -> 4
            MeetingProfileFieldType.TAGS -> 3
            MeetingProfileFieldType.FREE -> 6
        }
    }

    /**
     * Any change to this order must be made in the Parcel constructor too, or every later field
     * will be read from the wrong bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(question)
        parcel.writeSerializable(type)
        parcel.writeTypedArray(propositions.toTypedArray(), 0)
        parcel.writeByte(if (required) 1 else 0)
        parcel.writeByte(if (isHidden) 1 else 0)
        parcel.writeByte(if (isDisabled) 1 else 0)
        parcel.writeSerializable(inputType)
        parcel.writeString(prefix)
        parcel.writeString(placeholder)
        parcel.writeString(image)
        parcel.writeByte(if (isValid) 1 else 0)
        parcel.writeString(fileName)
        parcel.writeByte(if (isLocal) 1 else 0)
        // writeValue stores a type tag with the value, so readValue can rebuild the String,
        // Integer, List or String array without knowing T.
        parcel.writeValue(value)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MeetingProfileField<*>> {

        /**
         * The generic type cannot be recovered from the parcel, so the field is always rebuilt as
         * MeetingProfileField<Any>.
         */
        override fun createFromParcel(parcel: Parcel): MeetingProfileField<*> {

            return MeetingProfileField<Any>(parcel)
        }

        override fun newArray(size: Int): Array<MeetingProfileField<*>?> {
            return arrayOfNulls(size)
        }

        /**
         * Missing keys take the opt defaults: 0 for ints and "" for strings. Each flag is
         * therefore true only when its JSON number is exactly 1, a missing "propositions" array
         * gives an empty list, and fileName is "" rather than null when "file_name" is absent.
         */
        private fun <T> internalCreate(jsonObject: JSONObject, type: MeetingProfileFieldType,
                                       inputType: FieldInputType = FieldInputType.UNSET): MeetingProfileField<T> {
            val propositions = mutableListOf<MeetingProfileProposition>()
            val propositionsJSONArray = jsonObject.optJSONArray("propositions")

            propositionsJSONArray?.let {
                for (i in it.indices()) {
                    propositions.add(MeetingProfileProposition.create(propositionsJSONArray.getJSONObjectOrEmpty(i)))
                }
            }

            return MeetingProfileField(jsonObject.optInt("id"),
                    jsonObject.optString("label"),
                    type,
                    propositions,
                    jsonObject.optInt("required") == 1,
                    jsonObject.optInt("is_hidden") == 1,
                    jsonObject.optInt("is_disabled") == 1,
                    inputType,
                    jsonObject.optString("prefix"),
                    jsonObject.optString("placeholder"),
                    jsonObject.optString("image"),
                    fileName = jsonObject.optString("file_name"))
        }

        private fun createTags(jsonObject: JSONObject): MeetingProfileField<Array<String>> {
            val result = internalCreate<Array<String>>(jsonObject, MeetingProfileFieldType.TAGS)

            // "a,b" becomes ["a", "b"]; the takeIf stops "" from splitting into [""], so an empty
            // value gives an empty array.
            result.value = jsonObject.optString("value")?.takeIf { it.isNotEmpty() }?.split(',')?.toTypedArray()
                    ?: emptyArray()

            return result
        }

        private fun createMulti(jsonObject: JSONObject): MeetingProfileField<List<Int>> {
            val result = internalCreate<List<Int>>(jsonObject, MeetingProfileFieldType.MULTI)

            // "3,x,7" becomes [3, 7], because pieces that do not parse as Int are dropped; " 7"
            // with a space is dropped too.
            result.value = jsonObject.optString("value")?.takeIf { it.isNotEmpty() }?.split(',')?.mapNotNull { it.toIntOrNull() }?.toMutableList()
                    ?: mutableListOf()

            return result
        }

        private fun createOnly(jsonObject: JSONObject): MeetingProfileField<Int> {
            val result = internalCreate<Int>(jsonObject, MeetingProfileFieldType.ONLY)
            // A missing or non-numeric value gives 0.
            result.value = jsonObject.optInt("value")

            return result
        }

        private fun createFree(jsonObject: JSONObject, inputType: FieldInputType): MeetingProfileField<String> {
            val result = internalCreate<String>(jsonObject, MeetingProfileFieldType.FREE, inputType)
            result.value = jsonObject.optString("value")

            return result
        }

        private fun createFile(jsonObject: JSONObject): MeetingProfileField<String> {
            val result = internalCreate<String>(jsonObject, MeetingProfileFieldType.FILE)
            result.value = jsonObject.optString("value")

            return result
        }

        /**
         * Five type strings map to FREE, each with a different input type. A missing or unknown
         * type throws IllegalArgumentException, so a caller parsing a list must catch it to go
         * past that entry.
         */
        fun create(jsonObject: JSONObject): MeetingProfileField<*> = when (jsonObject.optString("type")) {
            "free" -> createFree(jsonObject, FieldInputType.TEXT)
            "phone" -> createFree(jsonObject, FieldInputType.PHONE)
            "mail" -> createFree(jsonObject, FieldInputType.MAIL)
            "web" -> createFree(jsonObject, FieldInputType.WEB)
            "textarea" -> createFree(jsonObject, FieldInputType.MULTILINE)
            "only" -> createOnly(jsonObject)
            "multi" -> createMulti(jsonObject)
            "tags" -> createTags(jsonObject)
            "file" -> createFile(jsonObject)
            else -> throw IllegalArgumentException("Unknown type for ${jsonObject.optString("type")} !")

        }
    }

}
