/*
 * Builds a networking profile from a JSON response and makes it passable between Android
 * components as a Parcelable. createFromJson reads the "actions", "informations",
 * "request_message" and "parts" objects and fills in defaults when any of them is missing instead
 * of failing. The two action types share a hand-written parcel layout: the abstract base writes
 * isDisplay and label first, then each subclass appends its own fields, so reads must follow that
 * same order. RequestMessage and Session are parcelled by @Parcelize instead.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import android.os.Parcel
import android.os.Parcelable

import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingProfileAdapter
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

@Parcelize
data class NetworkingProfile(
    var meetingAction: MeetingAction?,
    var messageAction: MessageAction?,
    var userId: Int = 0,
    val requestMessage: RequestMessage,
    var parts: List<NetworkingProfilePart> = emptyList()
) : Parcelable {
    /**
     * Both constructors accept a null JSON object, giving isDisplay false and label null;
     * isDisplay is true only when "is_display" is exactly 1.
     */
    abstract class Action(
        val isDisplay: Boolean,
        val label: String?
    ) : Parcelable {
        constructor(jsonObject: JSONObject?) : this(
            isDisplay = jsonObject?.optInt("is_display") == 1,
            label = jsonObject?.optString("label")
        )

        constructor(parcel: Parcel) : this(
            isDisplay = parcel.readInt() == 1,
            label = parcel.readString()
        )

        /**
         * The flag is written as 1 or 0 and read back with `== 1`, so any nonzero value other than
         * 1 would read as false.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isDisplay) 1 else 0)
            dest.writeString(label)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    class MeetingAction : Action {
        var status: Int
        val appointmentId: Int
        val participantId: Int

        constructor(
            status: Int,
            appointmentId: Int,
            participantId: Int,
            isDisplay: Boolean,
            label: String?
        ) : super(isDisplay, label) {
            this.status = status
            this.appointmentId = appointmentId
            this.participantId = participantId
        }

        // Reads the fields in the same order as writeToParcel writes them
        constructor(parcel: Parcel) : super(parcel) {
            status = parcel.readInt()
            appointmentId = parcel.readInt()
            participantId = parcel.readInt()
        }

        constructor(jsonObject: JSONObject?) : super(jsonObject) {
            // A missing key and a null object both give Int.MIN_VALUE, which keeps "no status"
            // apart from a real status of 0; the two ids fall back to 0 instead.
            status = jsonObject?.optInt("status", Int.MIN_VALUE) ?: Int.MIN_VALUE
            appointmentId = jsonObject?.optInt("appointment_id") ?: 0
            participantId = jsonObject?.optInt("participant_id") ?: 0
        }

        /**
         * The base fields must go first because the Parcel constructor's super(parcel) consumes
         * the first two values before reading status and the ids.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(status)
            dest.writeInt(appointmentId)
            dest.writeInt(participantId)
        }

        companion object CREATOR : Parcelable.Creator<MeetingAction> {
            override fun createFromParcel(parcel: Parcel): MeetingAction {
                return MeetingAction(parcel)
            }

            override fun newArray(size: Int): Array<MeetingAction?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Adds no fields, so its parcel layout is exactly the base Action layout.
     */
    class MessageAction : Action {
        constructor(isDisplay: Boolean, label: String?) : super(isDisplay, label)

        constructor(parcel: Parcel) : super(parcel)

        constructor(jsonObject: JSONObject?) : super(jsonObject)

        companion object CREATOR : Parcelable.Creator<MessageAction> {
            override fun createFromParcel(parcel: Parcel): MessageAction {
                return MessageAction(parcel)
            }

            override fun newArray(size: Int): Array<MessageAction?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data class RequestMessage(
        val title: String,
        val message: String
    ) : Parcelable, NetworkingProfileAdapter.MeetingProfileItem {
        /**
         * Reports the constant 1 as this item's type for NetworkingProfileAdapter.
         */
        override fun getType(): Int {
            return 1
        }

        /**
         * True only when both strings are empty, as with empty().
         */
        val isEmpty: Boolean
            get() = title.isEmpty() && message.isEmpty()

        companion object {
            fun empty(): RequestMessage {
                return RequestMessage("", "")
            }

            // The body text comes from the "content" key, not "message"; optString yields an empty
            // string for a missing key.
            fun create(jsonObject: JSONObject): RequestMessage {
                return RequestMessage(
                    title = jsonObject.optString("title"),
                    message = jsonObject.optString("content")
                )
            }
        }
    }

    @Parcelize
    data class Session(
        val id: Int,
        val title: String,
        var isSelected: Boolean
    ) : Parcelable {
        companion object {
            fun createFromJson(jsonObject: JSONObject): Session {
                return Session(
                    id = jsonObject.optInt("id"),
                    title = jsonObject.optString("title"),
                    isSelected = jsonObject.optInt("is_selected") == 1
                )
            }
        }
    }

    companion object {
        fun createFromJson(jsonObject: JSONObject): NetworkingProfile {
            val actionJson = jsonObject.optJSONObject("actions")
            val informationsJson = jsonObject.optJSONObject("informations")
            // A missing "parts" array leaves the list empty; otherwise each index is read with
            // getJSONObjectOrEmpty and passed to NetworkingProfilePart.create, keeping array
            // order.
            val parts = ArrayList<NetworkingProfilePart>().also { list ->
                jsonObject.optJSONArray("parts")?.let { array ->
                    array.indices().forEach { list.add(NetworkingProfilePart.create(array.getJSONObjectOrEmpty(it))) }
                }
            }
            // Both actions are always built non-null, even when "actions" is absent, in which case
            // they carry isDisplay false and the meeting status is Int.MIN_VALUE; userId falls
            // back to 0 without "informations".
            return NetworkingProfile(
                meetingAction = MeetingAction(
                    actionJson?.optJSONObject("meeting")
                ),
                messageAction = MessageAction(
                    actionJson?.optJSONObject("message")
                ),
                userId = informationsJson?.optInt("user_id") ?: 0,
                requestMessage = RequestMessage.create(
                    jsonObject.getJSONObjectOrEmpty("request_message")
                ),
                parts = parts
            )
        }

        /**
         * Returns null when the object is null or when isNull reports the key as absent or JSON
         * null; otherwise getString returns the value.
         */
        private fun getStringKey(
            key: String,
            jsonObject: JSONObject?
        ): String? {
            return jsonObject?.run {
                if (!isNull(key))
                    jsonObject.getString(key)
                else
                    null
            }
        }
    }
}
