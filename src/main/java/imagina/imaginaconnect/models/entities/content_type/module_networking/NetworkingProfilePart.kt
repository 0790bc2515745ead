/*
 * Models a titled section of a networking profile that holds an ordered list of profile fields and
 * appears as one item type in the profile adapter. The companion's create builds it from a JSON
 * object and hands each entry of its fields array to MeetingProfileField.CREATOR.create.
 * writeToParcel and CREATOR.createFromParcel must stay in step, in this order: id, title, field
 * count, then each field in list order.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingProfileAdapter
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class NetworkingProfilePart(val id: Long,
                                 val title: String,
                                 val fields: List<MeetingProfileField<*>>): Parcelable, NetworkingProfileAdapter.MeetingProfileItem {
    // MARK: - Properties
    val isHidden: Boolean get() = fields.all { it.isHidden }
    /**
     * isHidden above is also true when the list is empty, because all holds for no elements, so a
     * part for which this is true counts as hidden too.
     */
    val isEmpty: Boolean get() = fields.isEmpty()

    // MARK: - Functions - Listeners
    override fun getType(): Int { return 2 }
    override fun describeContents(): Int { return 0 }
    /**
     * The count goes before the fields so the reader knows how many entries to read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeInt(fields.size)
        for (field in fields) {
            dest.writeParcelable(field, flags)
        }
    }

    // MARK: - Types
    companion object {
        // MARK: - Functions
        fun create(jsonObject: JSONObject): NetworkingProfilePart {
            val fields = mutableListOf<MeetingProfileField<*>>()
            // If the fields key is missing or is not an array, the list stays empty and nothing
            // throws, while a missing id becomes 0.
            jsonObject.optJSONArray("fields")?.let { jsonArray ->
                for (i in jsonArray.indices()) {
                    val item = jsonArray.getJSONObjectOrEmpty(i)
                    fields.add(MeetingProfileField.CREATOR.create(item))
                }
            }

            return NetworkingProfilePart(
                    id = jsonObject.optLong("id"),
                    title = jsonObject.optString("title"),
                    fields = fields)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<NetworkingProfilePart> = object : Parcelable.Creator<NetworkingProfilePart> {
            // MARK: - Functions - Listeners
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): NetworkingProfilePart {
                return NetworkingProfilePart(
                        id = parcel.readLong(),
                        title = parcel.readString()!!,
                        fields = mutableListOf<MeetingProfileField<*>?>().apply {
                            val numberOfFields = parcel.readInt()
                            repeat(numberOfFields) {
                                // Each field is read with this class's class loader. The list is
                                // built as nullable and then cast to the declared element type.
                                val field = parcel.readParcelable<MeetingProfileField<*>>(NetworkingProfilePart::class.java.classLoader)
                                add(field)
                            }
                        } as List<MeetingProfileField<*>>
                )
            }
            override fun newArray(size: Int): Array<NetworkingProfilePart?> { return arrayOfNulls(size) }
        }
    }
}
