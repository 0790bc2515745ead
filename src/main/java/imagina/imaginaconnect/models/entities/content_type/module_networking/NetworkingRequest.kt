/*
 * Builds the networking meeting-request model from JSON. The top-level create walks
 * available_sessions_slots into parts, each part's create walks that part's slots, and
 * configurations becomes a description plus three flags. Parts and slots share the Searchable and
 * SessionSlotItem interfaces, so one list can hold both, and getType tells them apart. A part's id
 * comes from a counter in its companion, and every slot built in the same call stores that id as
 * partId. Both item types write themselves to a Parcel field by field, and each CREATOR must read
 * the same fields in the same order.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingSessionSlotAdapter
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable
import org.json.JSONObject

data class NetworkingRequest(
    val parts : List<MeetingRequestPart>,
    val configurations: Configurations
) {



    /**
     * Heading item that groups the slots of one session part; getType returns 0 for it and 1 for a
     * slot.
     */
    data class MeetingRequestPart(
        val id: Int,
        val title: String,
        val slotList: List<MeetingRequestSlot>
    ) : Searchable, NetworkingSessionSlotAdapter.SessionSlotItem, Parcelable {

        // Normalized once at construction, not part of equality
        private val searchableFields = mutableListOf(SearchEngine.normalize(title))

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes id and title, then the slot count, then each slot's fields inline with no class
         * marker. That is why createFromParcel reads the count and then calls
         * MeetingRequestSlot.CREATOR directly that many times.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.id)
            dest.writeString(this.title)

            dest.writeInt(this.slotList.size)
            slotList.forEach { it.writeToParcel(dest, flags) }
        }

        companion object {
            /**
             * Shared by every part created in the process, so ids keep rising across separate
             * responses: a first response with two parts uses 0 and 1, and the next one starts at
             * 2.
             */
            private var sId = 0


            private fun generateId(): Int {
                return sId++
            }

            fun create(jsonObject: JSONObject) : MeetingRequestPart {
                // Taken before the slots are built, so each slot receives this part's id as its
                // partId.
                val id = generateId()
                val slotList = mutableListOf<MeetingRequestSlot>()

                // A missing slots array leaves the part with an empty slot list instead of
                // failing.
                val array = jsonObject.optJSONArray("slots")
                if (array != null)
                    for (index in array.indices()) {
                        val item = MeetingRequestSlot.create(array.getJSONObjectOrEmpty(index), id)
                        slotList.add(item)
                    }

                return MeetingRequestPart(
                    id,
                    jsonObject.optString("title"),
                    slotList
                )
            }


            @JvmField
            val CREATOR: Parcelable.Creator<MeetingRequestPart> =
                object : Parcelable.Creator<MeetingRequestPart> {
                    // Reads fields back in the exact order writeToParcel wrote them. The id comes
                    // from the parcel, so restoring a part does not advance sId.
                    override fun createFromParcel(source: Parcel): MeetingRequestPart {
                        val id = source.readInt()
                        val title = source.readString()
                        val slotListSize = source.readInt()
                        val slotList = mutableListOf<MeetingRequestSlot>()
                        for (index in 0 until slotListSize) {
                            slotList.add(MeetingRequestSlot.CREATOR.createFromParcel(source))
                        }
                        return MeetingRequestPart(
                            id,
                            title!!,
                            slotList
                        )
                    }

                    override fun newArray(size: Int): Array<MeetingRequestPart?> {
                        return arrayOfNulls(size)
                    }
                }


        }

        override fun getType(): Int {
            return 0
        }

        override fun getSearchableFields(): List<String> {
            return searchableFields
        }
    }

    /**
     * Selectable slot item. selected is a constructor property, so toggling it changes equals and
     * hashCode, and it is carried through the parcel.
     */
    data class MeetingRequestSlot(
        val id: Int,
        val label: String,
        val dateBegin: String,
        val dateEnd: String,

        val partId: Int,

        var selected: Boolean = false
    ) : Searchable, NetworkingSessionSlotAdapter.SessionSlotItem, Parcelable {

        /**
         * Layout hints that are set from outside. Because they are declared in the body, they take
         * no part in equality and are not written to the parcel, so a restored slot has both set
         * to false.
         */
        var isLastColumn = false
        var isLastRow = false

        // Normalized once at construction, not part of equality
        private val searchableFields = mutableListOf(SearchEngine.normalize(label))

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The field order here must match createFromParcel; selected is written as 1 or 0 and read
         * back as non-zero.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(this.id)
            dest.writeString(this.label)
            dest.writeString(this.dateBegin)
            dest.writeString(this.dateEnd)

            dest.writeInt(this.partId)
            dest.writeInt(if (this.selected) 1 else 0)
        }

        companion object {
            fun create(jsonObject: JSONObject, partId : Int) : MeetingRequestSlot {
                // A missing id becomes -1, and every freshly parsed slot starts unselected.
                return MeetingRequestSlot(
                    jsonObject.optInt("id", -1),
                    jsonObject.optString("label"),
                    jsonObject.optString("date_begin"),
                    jsonObject.optString("date_end"),
                    partId,
                    false
                )
            }


            @JvmField
            val CREATOR: Parcelable.Creator<MeetingRequestSlot> =
                object : Parcelable.Creator<MeetingRequestSlot> {
                    override fun createFromParcel(source: Parcel): MeetingRequestSlot {
                        return MeetingRequestSlot(
                            source.readInt(),
                            source.readString()!!,
                            source.readString()!!,
                            source.readString()!!,
                            source.readInt(),
                            source.readInt() != 0
                        )
                    }

                    override fun newArray(size: Int): Array<MeetingRequestSlot?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun getType(): Int {
            return 1
        }

        override fun getSearchableFields(): List<String> {
            return searchableFields
        }


    }

    data class Configurations(
        val description: String,
        val userChooseSlot: Boolean,
        val displayMessageForm: Boolean,
        val messageRequired: Boolean
    ) {
        companion object {

            /**
             * Each flag is true only when its key holds exactly 1. For example,
             * "user_choose_slot": 1 gives true, while 0, 2 or a missing key (optInt's default of
             * 0) all give false.
             */
            fun create(jsonObject: JSONObject): Configurations {
                return Configurations(
                    jsonObject.optString("description"),
                    jsonObject.optInt("user_choose_slot") == 1,
                    jsonObject.optInt("display_message_form") == 1,
                    jsonObject.optInt("message_required") == 1
                )
            }

        }

    }

    companion object {
        @JvmStatic
        fun create(jsonObject: JSONObject): NetworkingRequest {
            val parts = mutableListOf<MeetingRequestPart>()
            // Without an available_sessions_slots array the request has no parts, but
            // configurations is still built.
            val array = jsonObject.optJSONArray("available_sessions_slots")
            if (array != null)
                for (index in array.indices()) {
                    parts.add(
                        MeetingRequestPart.create(array.getJSONObjectOrEmpty(index))
                    )
                }

            return NetworkingRequest(
                parts,

                Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations"))
            )
        }
    }

}
