/*
 * Holds a streaming setup made of a link, a mode, a waiting title and a list of Module entries. It
 * is built from JSON through createFromJson or restored from a Parcel. Parcelling writes link and
 * mode, then the item count followed by each Module as a Serializable, then the waiting title, and
 * the Parcel constructor reads them back in exactly that order. The nested Item type follows the
 * same pattern, with its own JSON factory and Parcel round trip.
 */
package imagina.imaginaconnect.models.entities.module.streaming

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

class Streaming : Parcelable {

    /**
     * Entries are Module objects; the nested Item type is not used for them.
     */
    val items: List<Module>
    val link: String
    val streamingMode: String
    val titleWaiting: String

    constructor(link: String, streamingMode: String, items: List<Module>, titleWaiting: String) {
        this.link = link
        this.streamingMode = streamingMode
        this.items = items
        this.titleWaiting = titleWaiting
    }


    constructor(source: Parcel) {
        // !! throws if readString returns null. writeToParcel writes only non-null properties, so
        // a parcel produced by this class does not trigger it.
        this.link = source.readString()!!
        this.streamingMode = source.readString()!!
        // Reads the count written by writeToParcel, then that many Serializable values cast to
        // Module. A parcel laid out differently fails at the cast or on a read.
        this.items = ArrayList<Module>().apply {
            val size = source.readInt()
            (0 until size)
                    .map { source.readSerializable() as Module }
                    .forEach { this.add(it) }
        }
        this.titleWaiting = source.readString()!!
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(link)
            writeString(streamingMode)
            // The count goes before the items so the reader knows how many Serializable values
            // follow.
            writeInt(items.size)
            items.forEach { this.writeSerializable(it) }
            writeString(titleWaiting)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Streaming> = Creator()

        /**
         * A missing "items" array gives an empty list, and missing "link" or "streaming_mode" give
         * the empty string from optString.
         */
        fun createFromJson(jsonObject: JSONObject): Streaming {
            val items = mutableListOf<Module>()
            val itemsJson = jsonObject.optJSONArray("items")
            itemsJson?.let {
                (0 until it.length()).map {
                    val itemJson = itemsJson.getJSONObject(it)
                    // Module(itemJson) builds each entry; a non-object element makes getJSONObject
                    // throw first.
                    items.add(Module(itemJson))
                }
            }
            val link = jsonObject.optString("link")
            val streamingMode = jsonObject.optString("streaming_mode")
            val titleWaiting = jsonObject.getStringOrEmpty("title_waiting")
            return Streaming(link, streamingMode, items, titleWaiting)
        }
    }

    class Creator : Parcelable.Creator<Streaming> {

        override fun createFromParcel(parcel: Parcel): Streaming {
            return Streaming(parcel)
        }

        override fun newArray(size: Int): Array<Streaming?> {
            return arrayOfNulls(size)
        }

    }

    class Item : Parcelable {

        val id: Int
        val title: String
        val itemId: Int
        val itemType: String
        val image: String
        val locationId: Int
        val color: String


        constructor(id: Int, title: String, itemId: Int, itemType: String, image: String, locationId: Int, color: String) {
            this.id = id
            this.title = title
            this.itemId = itemId
            this.itemType = itemType
            this.image = image
            this.locationId = locationId
            this.color = color
        }

        /**
         * Reads in the same order writeToParcel writes: int, string, int, string, string, int,
         * string.
         */
        constructor(source: Parcel) {
            id = source.readInt()
            title = source.readString()!!
            itemId = source.readInt()
            itemType = source.readString()!!
            image = source.readString()!!
            locationId = source.readInt()
            color = source.readString()!!
        }


        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeInt(id)
                writeString(title)
                writeInt(itemId)
                writeString(itemType)
                writeString(image)
                writeInt(locationId)
                writeString(color)
            }
        }

        companion object {
            /**
             * Static creator field for Android's Parcelable lookup, backed by the nested Creator
             * class.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Item> = Creator()

            /**
             * Absent keys default to 0 for the integer fields and the empty string for the text
             * fields, through optInt and optString.
             */
            fun createFromJson(jsonObject: JSONObject): Item {
                val id = jsonObject.optInt("id")
                val title = jsonObject.optString("title")
                val itemId = jsonObject.optInt("item_id")
                val itemType = jsonObject.optString("item_type")
                val image = jsonObject.optString("image")
                val locationId = jsonObject.optInt("location_id")
                val color = jsonObject.optString("color")
                return Item(id, title, itemId, itemType, image, locationId, color)
            }

        }

        class Creator : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel)
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }

        }

    }
}
