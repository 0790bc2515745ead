package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each element of "available_sessions_slots" is read twice, once as a MeetingRequestPart and once
 * as a NetworkingRequestPart, so parts and requestParts always have the same size and the same
 * element at the same index comes from the same JSON object.
 */
data class NetworkingRequest(
    val parts: List<MeetingRequestPart>,
    val configurations: Configurations,
    val requestParts: List<NetworkingRequestPart>
) {
    /**
     * Every flag is true only when its JSON value converts to exactly 1. optInt gives 0 for a
     * missing or non-numeric field, so an absent flag reads as false.
     */
    data class Configurations(
        val description: String,
        val userChooseSlot: Boolean,
        val displayMessageForm: Boolean,
        val messageRequired: Boolean,
        val messageLabel: String
    ) {
        /**
         * Missing text fields become empty strings through optString, so a missing or empty
         * "configurations" object still yields a usable Configurations with every flag false.
         */
        companion object {
            /**
             * Creates a Configurations instance using the provided JSONObject.
             *
             * @param jsonObject The JSONObject containing the configurations data.
             * @return The created Configurations instance.
             */
            fun create(jsonObject: JSONObject): Configurations {

                // Retrieves the value of the "description" field.
                val description = jsonObject.optString("description")

                // Checks the value of the "user_choose_slot" field
                val userChooseSlot = jsonObject.optInt("user_choose_slot") == 1

                // Checks the value of the "display_message_form" field
                val displayMessageForm = jsonObject.optInt("display_message_form") == 1

                // Checks the value of the "message_required" field
                val messageRequired = jsonObject.optInt("message_required") == 1

                // Retrieves the value of the "message_label" field.
                val messageLabel = jsonObject.optString("message_label")

                // Creates a new Configurations instance using the retrieved data.
                return Configurations(
                    description,
                    userChooseSlot,
                    displayMessageForm,
                    messageRequired,
                    messageLabel
                )
            }
        }
    }

    /**
     * A missing "available_sessions_slots" array gives two empty lists. A missing "configurations"
     * object still yields a Configurations with default values.
     */
    companion object {
        /**
         * Creates a NetworkingRequest instance using the provided JSONObject.
         *
         * @param jsonObject The JSONObject containing the NetworkingRequest data.
         * @return The created NetworkingRequest instance.
         */
        @JvmStatic
        fun create(jsonObject: JSONObject): NetworkingRequest {
            val meetingRequestPartsList = ArrayList<MeetingRequestPart>()
            val networkingRequestPartsList = ArrayList<NetworkingRequestPart>()

            // Retrieves the available session slots array from the JSONObject.
            val availableSessionSlotsArray = jsonObject.optJSONArray("available_sessions_slots")

            // If the available session slots array is not null..
            if (availableSessionSlotsArray != null) {

                val indices = availableSessionSlotsArray.indices()

                // Iterates through each available session slot.
                for (index in indices) {

                    // Retrieves the meeting request part object.
                    val meetingRequestPart = availableSessionSlotsArray.getJSONObjectOrEmpty(index)
                    // Creates a MeetingRequestPart instance using the retrieved data and adds it to the list.
                    meetingRequestPartsList.add(MeetingRequestPart.create(meetingRequestPart))

                    // Retrieves the networking request part object.
                    val networkingRequestPart = availableSessionSlotsArray.getJSONObjectOrEmpty(index)
                    // Creates a networkingRequestPart instance using data from the networkingRequestPart object.
                    val networkingRequestPartInstance = NetworkingRequestPart.create(networkingRequestPart)

                    // Adds networkingRequestPartInstance to the list of networking request parts.
                    networkingRequestPartsList.add(networkingRequestPartInstance)

                }
            }

            // Retrieves the configurations object from the JSONObject.
            val configurationsJsonObject: JSONObject = jsonObject.getJSONObjectOrEmpty("configurations")

            // Creates a Configurations instance using the retrieved configurations object.
            val configurations = Configurations.create(configurationsJsonObject)

            // Creates a new NetworkingRequest instance using the provided data.
            return NetworkingRequest(
                meetingRequestPartsList,
                configurations,
                networkingRequestPartsList
            )
        }
    }


    /**
     * The id is generated locally rather than read from JSON. After a parcel round trip the part
     * keeps the id it was written with.
     */
    data class MeetingRequestPart(
        val id: Int,
        val title: String,
        val slotList: List<MeetingRequestSlot>
    ) : Searchable, Parcelable {
        /**
         * This is computed once from the title when the object is built. Search matches against
         * the normalized title, not the raw one.
         */
        override val searchableFields: List<String> = arrayListOf(SearchEngine.normalize(title))

        companion object {
            // This counter lives for the whole process and is never reset. Parts get ids 0, 1,
            // 2... in creation order across every parse, so parsing the same JSON twice gives
            // different ids, and the id never comes from the JSON.
            private var sId = 0

            private fun generateId() = sId++

            /**
             * Creates a MeetingRequestPart instance using the provided JSONObject.
             *
             * @param jsonObject The JSONObject containing the MeetingRequestPart data.
             * @return The created MeetingRequestPart instance.
             */
            fun create(jsonObject: JSONObject): MeetingRequestPart {

                // Generates a new ID for the MeetingRequestPart
                var id: Int = MeetingRequestPart.generateId()

                // Creates a new list to store MeetingRequestSlot instances
                val meetingRequestSlotList = ArrayList<MeetingRequestSlot>()

                // Retrieves the slots array from the JSONObject.
                val slotsArray = jsonObject.optJSONArray("slots")

                // If the slots array is not null..
                if (slotsArray != null) {

                    // Every slot in this part gets the id generated above as its partId. That
                    // partId is how a slot is tied back to its MeetingRequestPart, so the id must
                    // be generated before the slots are built.
                    val indices = slotsArray.indices()

                    // Iterates through the slots array.
                    for (index in indices) {

                        // Retrieves the meeting request slot object from the slots array
                        val slotObject = slotsArray.getJSONObjectOrEmpty(index)

                        // Creates a MeetingRequestSlot instance using the retrieved data
                        val meetingRequestSlot = MeetingRequestSlot.create(slotObject, id)

                        // Adds the MeetingRequestSlot instance to the list
                        meetingRequestSlotList.add(meetingRequestSlot)
                    }
                }

                // Retrieves the title of the MeetingRequestPart from the JSONObject
                val title = jsonObject.optString("title")

                // Creates a new MeetingRequestPart instance using the provided data
                return MeetingRequestPart(id, title, meetingRequestSlotList)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<MeetingRequestPart> {
                // This reads fields in the order writeToParcel wrote them. The slot count is read
                // before the slots and sizes the loop, so any change to one side must be made on
                // the other side too.
                override fun createFromParcel(parcel: Parcel): MeetingRequestPart {
                    val id = parcel.readInt()
                    // The !! holds because the writer only writes the non-null Kotlin title. A
                    // parcel written some other way throws a NullPointerException here.
                    val title = parcel.readString()!!

                    // Create a list to store MeetingRequestSlot instances
                    val len = parcel.readInt()
                    val slotList = ArrayList<MeetingRequestSlot>(len)
                    // Read each MeetingRequestSlot from the parcel
                    repeat(len) {
                        val slot = MeetingRequestSlot.CREATOR.createFromParcel(parcel)
                        slotList.add(slot)
                    }
                    return MeetingRequestPart(id, title, slotList)
                }

                // This is the Parcelable array factory. The Parcelable framework fills the
                // returned slots.
                override fun newArray(size: Int): Array<MeetingRequestPart?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order must match createFromParcel exactly: id, title, slot count, then each
         * slot. Slots are written inline with no type marker, so the reader must use
         * MeetingRequestSlot.CREATOR for each one.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(title)

            // Write the size of the slotList and each MeetingRequestSlot
            parcel.writeInt(slotList.size)
            slotList.forEach { slot ->
                slot.writeToParcel(parcel, flags)
            }
        }

    }


    /**
     * The selected flag is a constructor property. Toggling it changes equals and hashCode, so a
     * slot held in a hash-based collection or compared by value no longer matches its earlier
     * state. It is carried through the parcel.
     */
    data class MeetingRequestSlot(
        val id: Int,
        val label: String,
        val dateBegin: String,
        val dateEnd: String,
        val partId: Int,
        var selected: Boolean = false
    ) : Searchable, Parcelable {

        /**
         * These flags are declared in the body, not the constructor. They are left out of equals,
         * hashCode, copy and toString, and they are not written to the parcel, so they come back
         * false after unparcelling.
         */
        var isLastColumn = false
        var isLastRow = false
        /**
         * This is computed once from the label at construction. Search matches the normalized
         * label.
         */
        override val searchableFields: List<String> = arrayListOf(SearchEngine.normalize(label))

        companion object {

            /**
             * Creates a MeetingRequestSlot instance using the provided JSONObject.
             *
             * @param jsonObject The JSONObject containing the MeetingRequestSlot data.
             * @param partId The ID of the associated MeetingRequestPart.
             * @return The created MeetingRequestSlot instance.
             */
            fun create(jsonObject: JSONObject, partId: Int): MeetingRequestSlot {
                // Retrieves the unique ID from the JSONObject, defaulting to -1 if not found
                val id: Int = jsonObject.optInt(/* name = */ "id", /* fallback = */ -1)

                // Retrieves the label from the JSONObject.
                val label: String = jsonObject.optString("label")

                // Retrieves the begin date from the JSONObject
                val dateBegin: String = jsonObject.optString("date_begin")

                // Retrieves the end date from the JSONObject
                val dateEnd: String = jsonObject.optString("date_end")

                // Create a new MeetingRequestSlot instance with the retrieved data
                return MeetingRequestSlot(id, label, dateBegin, dateEnd, partId)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<MeetingRequestSlot> {
                override fun createFromParcel(parcel: Parcel): MeetingRequestSlot {
                    // Read values from the parcel to create a new MeetingRequestSlot object
                    val id = parcel.readInt()
                    val label = parcel.readString()!!
                    val dateBegin = parcel.readString()!!
                    val dateEnd = parcel.readString()!!
                    val partId = parcel.readInt()
                    val selected = parcel.readInt() != 0
                    return MeetingRequestSlot(id, label, dateBegin, dateEnd, partId, selected)
                }

                override fun newArray(size: Int): Array<MeetingRequestSlot?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in the order id, label, dateBegin, dateEnd, partId, selected, and the
         * CREATOR reads them back in that order. isLastColumn and isLastRow are not written.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(label)
            parcel.writeString(dateBegin)
            parcel.writeString(dateEnd)
            parcel.writeInt(partId)
            // selected is stored as an int, 1 or 0. The reader treats any nonzero value as true.
            parcel.writeInt(if (selected) 1 else 0)
        }

    }

    /**
     * A missing "slots_per_day" array gives an empty slot list. A missing "slots_duration" becomes
     * 0 through optLong.
     */
    data class NetworkingRequestPart(
        val title: String,
        val slotsDuration: Long,
        val slots: List<NetworkingRequestPartSlot>
    ) : Parcelable {
        companion object {
            /**
             * Creates a NetworkingRequestPart instance using the provided JSONObject.
             *
             * @param jsonObject The JSONObject containing the NetworkingRequestPart data.
             * @return The created NetworkingRequestPart instance.
             */
            fun create(jsonObject: JSONObject): NetworkingRequestPart {
                // Creates an empty list to store NetworkingRequestPartSlot instances
                val slotList = ArrayList<NetworkingRequestPartSlot>()

                // Retrieves the JSONArray containing slots from the provided JSONObject
                val slotsPerDayJsonArray = jsonObject.optJSONArray("slots_per_day")

                // If the slotsPerDayJsonArray is not null..
                if (slotsPerDayJsonArray != null) {

                    val indices = slotsPerDayJsonArray.indices()

                    // Iterates through each element in the slotsPerDayJsonArray.
                    for (index in indices) {
                        // Retrieves the JSONObject for the current slot.

                        val slot = slotsPerDayJsonArray.getJSONObjectOrEmpty(index)
                        // Creates a NetworkingRequestPartSlot instance using the retrieved slot JSONObject
                        val networkingRequestPartSlot = NetworkingRequestPartSlot.create(slot)
                        // Adds the created NetworkingRequestPartSlot to the slotList
                        slotList.add(networkingRequestPartSlot)
                    }
                }
                // Retrieves the title and slots_duration from the provided JSONObject
                val title = jsonObject.optString("title")
                val slotsDuration = jsonObject.optLong("slots_duration")

                // Creates a NetworkingRequestPart instance using the retrieved data and the slotList
                return NetworkingRequestPart(title, slotsDuration, slotList)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<NetworkingRequestPart> {
                override fun createFromParcel(parcel: Parcel): NetworkingRequestPart {
                    val title = parcel.readString()!!
                    val slotsDuration = parcel.readLong()
                    val size = parcel.readInt()
                    val slots = ArrayList<NetworkingRequestPartSlot>(size)

                    // Read each NetworkingRequestPartSlot from the parcel
                    for (i in 0 until size) {
                        slots.add(NetworkingRequestPartSlot.CREATOR.createFromParcel(parcel))
                    }
                    return NetworkingRequestPart(title, slotsDuration, slots)
                }

                override fun newArray(size: Int): Array<NetworkingRequestPart?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order is title, slotsDuration, slot count, then each slot inline. createFromParcel
         * reads them in the same order and uses NetworkingRequestPartSlot.CREATOR for each slot.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeLong(slotsDuration)
            parcel.writeInt(slots.size)

            // Write each NetworkingRequestPartSlot to the parcel
            slots.forEach {
                it.writeToParcel(parcel, flags)
            }

        }
    }

    /**
     * A missing "slots" array gives an empty list. A missing "label" becomes an empty string.
     */
    data class NetworkingRequestPartSlot(
        val label: String,
        val slots: List<NetworkingRequestSlot>
    ) : Parcelable {
        companion object {

            /**
             * Creates a NetworkingRequestPartSlot instance using the provided JSONObject.
             *
             * @param jsonObject The JSONObject containing the NetworkingRequestPartSlot data.
             * @return The created NetworkingRequestPartSlot instance.
             */
            fun create(jsonObject: JSONObject): NetworkingRequestPartSlot {

                // Create an empty list to store NetworkingRequestSlot instances
                val slotList: ArrayList<NetworkingRequestSlot> = ArrayList<NetworkingRequestSlot>()

                // Retrieve the JSONArray of slots from the provided JSONObject
                val slotsJsonArray: JSONArray? = jsonObject.optJSONArray("slots")

                // If the slotsJsonArray is not null..
                if (slotsJsonArray != null) {

                    val indices = slotsJsonArray.indices()

                    // Iterate through each element in the slotsJsonArray.
                    for (index in indices) {

                        // Retrieve the JSONObject for the current slot.
                        val slot: JSONObject = slotsJsonArray.getJSONObjectOrEmpty(index)

                        // Create a NetworkingRequestSlot instance using the retrieved slot JSONObject
                        val instance: NetworkingRequestSlot =
                            NetworkingRequestSlot.create(slot)

                        // Add the created NetworkingRequestSlot to the slotList
                        slotList.add(instance)
                    }
                }
                // Retrieve the "label" field from the provided JSONObject
                val label: String = jsonObject.optString("label")

                // Create a NetworkingRequestPartSlot instance using the retrieved label and the slotList
                return NetworkingRequestPartSlot(label, slotList)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<NetworkingRequestPartSlot> {
                override fun createFromParcel(parcel: Parcel): NetworkingRequestPartSlot {
                    val label = parcel.readString()!!
                    val size = parcel.readInt()
                    val slots = ArrayList<NetworkingRequestSlot>(size)
                    // Read each NetworkingRequestSlot from the parcel
                    for (i in 0 until size) {
                        slots.add(NetworkingRequestSlot.CREATOR.createFromParcel(parcel))
                    }
                    return NetworkingRequestPartSlot(label, slots)
                }

                override fun newArray(size: Int): Array<NetworkingRequestPartSlot?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The order is label, slot count, then each NetworkingRequestSlot inline. The reader
         * depends on this order and on the concrete CREATOR.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(label)
            parcel.writeInt(slots.size)

            // Write each NetworkingRequestSlot to the parcel
            slots.forEach {
                it.writeToParcel(parcel, flags)
            }

        }

    }

    /**
     * Unlike MeetingRequestSlot, a missing "id" here becomes 0 through optLong, not -1.
     */
    data class NetworkingRequestSlot(
        val id: Long,
        val label: String,
        val dateBegin: String,
        val dateEnd: String
    ) : Parcelable {
        companion object {

            /**
             * Creates a NetworkingRequestSlot instance using the provided JSONObject.
             *
             * @param jsonObject The JSONObject containing the NetworkingRequestSlot data.
             * @return The created NetworkingRequestSlot instance.
             */
            fun create(jsonObject: JSONObject): NetworkingRequestSlot {

                // Retrieve the "id" field from the provided JSONObject
                val id: Long = jsonObject.optLong("id")

                // Retrieve the "label" field from the provided JSONObject
                val label: String = jsonObject.optString("label")

                // Retrieve the "date_begin" field from the provided JSONObject
                val dateBegin: String = jsonObject.optString("date_begin")

                // Retrieve the "date_end" field from the provided JSONObject
                val dateEnd: String = jsonObject.optString("date_end")

                // Create a NetworkingRequestSlot instance with the retrieved data
                return NetworkingRequestSlot(id, label, dateBegin, dateEnd)
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<NetworkingRequestSlot> {
                override fun createFromParcel(parcel: Parcel): NetworkingRequestSlot {
                    val id = parcel.readLong()
                    val label = parcel.readString()!!
                    val dateBegin = parcel.readString()!!
                    val dateEnd = parcel.readString()!!
                    // Create and return a new NetworkingRequestSlot instance
                    return NetworkingRequestSlot(id, label, dateBegin, dateEnd)
                }

                override fun newArray(size: Int): Array<NetworkingRequestSlot?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Field order is id (long), label, dateBegin, dateEnd. The CREATOR reads them back in this
         * order with readLong for the id.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(label)
            parcel.writeString(dateBegin)
            parcel.writeString(dateEnd)

        }
    }
}
