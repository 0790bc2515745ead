/*
 * Builds a module's parameter settings from JSON: a has-parameters flag plus a list of options,
 * each carrying its own list of propositions. Each level's companion create reads its keys with
 * org.json's opt* accessors, so missing keys give defaults instead of throwing. writeToParcel
 * flattens the same tree into one Parcel, and each CREATOR rebuilds it by reading fields in
 * exactly the order they were written. Every list is written as its element count followed by the
 * elements, which lets the reader know how many records to take.
 */
package imagina.imaginaconnect.models.entities.module.module

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class ModuleParameters(
        val hasParameters: Boolean,
        val options: List<Option>
): Parcelable {

    data class Option(
            val id: Long,
            val title: String,
            val type: String,
            var value: String,
            val propositions: List<Proposition>
    ): Parcelable {
        companion object {

            fun create(jsonObject: JSONObject): Option {
                val propositions = arrayListOf<Proposition>()
                // optJSONArray gives null when the key is absent or not an array, which leaves the
                // option with an empty proposition list.
                jsonObject.optJSONArray("propositions")?.let { array ->
                    for (i in array.indices()) {
                        propositions.add(Proposition.create(array.getJSONObjectOrEmpty(i)))
                    }
                }
                return Option(
                        jsonObject.optLong("id"),
                        jsonObject.optString("title"),
                        jsonObject.optString("type"),
                        jsonObject.optString("value"),
                        propositions
                )
            }

            @field:JvmField
            val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
                override fun createFromParcel(parcel: Parcel): Option {
                    // Reads must follow writeToParcel's order: id, title, type, value, count, then
                    // the proposition records inline.
                    val id = parcel.readLong()
                    val title = parcel.readString()
                    val type = parcel.readString()
                    val value = parcel.readString()
                    val countPropositions = parcel.readInt()
                    val propositions = arrayListOf<Proposition>()
                    for (i in 0 until countPropositions) {
                        // Propositions are written directly with their own writeToParcel and no
                        // type header, so they are read back through Proposition.CREATOR rather
                        // than through readParcelable.
                        propositions.add(Proposition.CREATOR.createFromParcel(parcel))
                    }
                    return Option(id, title, type, value, propositions)
                }

                override fun newArray(size: Int): Array<Option?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * No file descriptors are written, so there are no special contents to report.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeLong(id)
            writeString(title)
            writeString(type)
            writeString(value)
            // The count goes before the elements because the reader needs it to know how many
            // proposition records follow.
            writeInt(propositions.size)
            for (proposition in propositions) {
                proposition.writeToParcel(out, flags)
            }
        }
    }

    data class Proposition(
            val title: String,
            val value: String
    ): Parcelable {
        companion object {

            fun create(jsonObject: JSONObject): Proposition =
                    Proposition(jsonObject.optString("title"), jsonObject.optString("value"))

            @field:JvmField
            val CREATOR: Parcelable.Creator<Proposition> = object : Parcelable.Creator<Proposition> {
                override fun createFromParcel(parcel: Parcel): Proposition =
                        Proposition(parcel.readString(), parcel.readString())

                override fun newArray(size: Int): Array<Proposition?> {
                    return arrayOfNulls(size)
                }

            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
            writeString(title)
            writeString(value)
        }
    }

    companion object {

        @JvmStatic
        fun create(jsonObject: JSONObject): ModuleParameters {
            val options = arrayListOf<Option>()
            jsonObject.optJSONArray("options")?.let { array ->
                for (i in array.indices()) {
                    options.add(Option.create(array.getJSONObjectOrEmpty(i)))
                }
            }
            // Only a numeric 1 counts as true. A value of 2, or a missing key (read as 0), both
            // give false.
            return ModuleParameters(jsonObject.optInt("has_parameters") == 1, options)
        }

        @field:JvmField
        val CREATOR: Parcelable.Creator<ModuleParameters> = object : Parcelable.Creator<ModuleParameters> {
            override fun createFromParcel(parcel: Parcel): ModuleParameters {
                // Any non-zero int is read as true. The writer only ever emits 1 or 0.
                val hasParameters = parcel.readInt() != 0
                val countOptions = parcel.readInt()
                val options = arrayListOf<Option>()
                // For example, a true flag with one option holding two propositions is read as int
                // 1, int 1, then a long, three strings, int 2 and four strings.
                for (i in 0 until countOptions) {
                    options.add(Option.CREATOR.createFromParcel(parcel))
                }
                return ModuleParameters(hasParameters, options)
            }

            override fun newArray(size: Int): Array<ModuleParameters?> = arrayOfNulls(size)

        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeInt(if (hasParameters) 1 else 0)
        writeInt(options.size)
        for (option in options) {
            option.writeToParcel(out, flags)
        }
    }
}
