/*
 * Models a streaming entry with a link, a mode, a list of Module items and a waiting title.
 * Instances come either from JSON through createFromJson or from a Parcel through CREATOR. The
 * parcel form writes the two strings, then the item count followed by each Module as a
 * Serializable, then the waiting title. The private parcel constructor reads these back in exactly
 * that order. The nested Item is a separate Parcelable with its own JSON reader and CREATOR.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

class Streaming(val link: String, val streamingMode: String,
                val items: List<Module>, val titleWaiting: String) : Parcelable {

    /**
     * Each string is read with !!, so a parcel holding null at any of those positions throws.
     * writeToParcel writes only the non-null String properties, so a parcel it produced meets
     * this.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt().let {
            mutableListOf<Module>().apply {
                for (i in 0..<it) {
                    this.add(parcel.readSerializable() as Module)
                }
            }
        },
        parcel.readString()!!,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(link)
        parcel.writeString(streamingMode)
        // The count must come before the items, because the parcel constructor reads it to know
        // how many readSerializable calls to make. The also block runs the item loop only after
        // writeInt has written the count.
        parcel.writeInt(items.count()).also {
            items.forEach { parcel.writeSerializable(it) }
        }
        parcel.writeString(titleWaiting)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Item(val id: Int, val title: String, val itemId: Int,
               val itemType: String, val image: String,
               val locationId: Int, val color: String) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
                // Field order mirrors Item.writeToParcel: id, title, itemId, itemType, image,
                // locationId, color. The strings are read with !!.
                override fun createFromParcel(parcel: Parcel): Item {
                    return Item(
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readString()!!,
                    )
                }

                override fun newArray(size: Int): Array<Item?> {
                    return arrayOfNulls(size)
                }
            }

            fun createFromJson(jsonObject: JSONObject): Item {
                return Item(
                    id = jsonObject.optInt("id"),
                    title = jsonObject.optString("title"),
                    itemId = jsonObject.optInt("item_id"),
                    itemType = jsonObject.optString("item_type"),
                    image = jsonObject.optString("image"),
                    locationId = jsonObject.optInt("location_id"),
                    color = jsonObject.optString("color"),
                )
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(title)
            parcel.writeInt(itemId)
            parcel.writeString(itemType)
            parcel.writeString(image)
            parcel.writeInt(locationId)
            parcel.writeString(color)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Streaming> = object : Parcelable.Creator<Streaming> {
            override fun createFromParcel(parcel: Parcel): Streaming {
                return Streaming(parcel)
            }

            override fun newArray(size: Int): Array<Streaming?> {
                return arrayOfNulls(size)
            }
        }

        fun createFromJson(jsonObject: JSONObject): Streaming {
            val items = mutableListOf<Module>()
            // A missing "items" array yields an empty list; each element must be a JSON object, or
            // getJSONObject throws.
            jsonObject.optJSONArray("items")?.let { array ->
                for (i in 0..<array.length()) {
                    val itemObject = array.getJSONObject(i)
                    items.add(Module(itemObject))
                }
            }
            return Streaming(
                link = jsonObject.optString("link"),
                streamingMode = jsonObject.optString("streaming_mode"),
                items = items,
                titleWaiting = jsonObject.getStringOrEmpty("title_waiting"),
            )
        }
    }
}
