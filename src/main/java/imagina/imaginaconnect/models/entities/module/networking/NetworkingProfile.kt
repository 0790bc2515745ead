/*
 * Builds a networking profile from a server JSON object and passes it between Android components
 * as a Parcelable. createFromJson reads the "actions", "informations", "parts" and
 * "request_message" sub-objects and hands each to the nested types' factories or JSON
 * constructors. RequestMessage and Session use generated parceling. The Action types write their
 * fields by hand: the base class writes the display flag and label, and MeetingAction then appends
 * three ints, so each parcel constructor must read in the same order.
 */
package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class NetworkingProfile(
    var meetingAction: MeetingAction?,
    var messageAction: MessageAction?,
    var userId: Int = 0,
    var participantName: String = "",
    val requestMessage: RequestMessage,
    var parts: List<NetworkingProfilePart> = emptyList()
) : Parcelable{
    companion object {
        /**
         * isNull is also true for a missing key, so an absent object, a missing key and a JSON
         * null all return null.
         */
        private fun getStringKey(key: String, jsonObject: JSONObject?): String? {
            return if (jsonObject != null && !jsonObject.isNull(key)) jsonObject.getString(key) else null
        }

        fun createFromJson(jsonObject: JSONObject): NetworkingProfile {

            val actions = jsonObject.optJSONObject("actions")
            val informations = jsonObject.optJSONObject("informations")

            // A missing "parts" array gives an empty list rather than null.
            val parts = jsonObject.optJSONArray("parts")?.run {
                indices.map {
                    NetworkingProfilePart.create(getJSONObjectOrEmpty(it))
                }
            } ?: emptyList()

            // Both actions are always built, even when "actions" is absent, because their JSON
            // constructors accept null. participantName joins firstname and name with a single
            // space.
            return NetworkingProfile(
                meetingAction = MeetingAction(actions?.optJSONObject("meeting")),
                messageAction = MessageAction(actions?.optJSONObject("message")),
                userId = informations?.optInt("user_id") ?: 0,
                participantName = "${informations?.optString("firstname")} ${informations?.optString("name")}",
                requestMessage = jsonObject.getJSONObjectOrEmpty("request_message").run(RequestMessage::create),
                parts = parts

            )

        }
    }

    @Parcelize
    data class RequestMessage(val title: String, val message: String) : Parcelable ,
        NetworkingProfileAdapter.MeetingProfileItem {


        /**
         * True only when both strings are empty, as with empty().
         */
        fun isEmpty() = title.isEmpty() && message.isEmpty()

        companion object {
            fun empty() = RequestMessage("", "")

            // optString returns an empty string for missing keys, so a "request_message" without
            // title or content gives a value equal to empty().
            fun create(jsonObject: JSONObject) = RequestMessage(
                title = jsonObject.optString("title"),
                message = jsonObject.optString("content")
            )
        }

        override fun getType(): Int = 1
    }

    @Parcelize
    data class Session(
        val id: Int, val title: String, var isSelected: Boolean
    ) :
        Parcelable {

        companion object {
            /**
             * isSelected is true only when "is_selected" is exactly 1. A missing id becomes 0.
             */
            fun createFromJson(jsonObject: JSONObject) = Session(
                id = jsonObject.optInt("id"),
                title = jsonObject.optString("title"),
                isSelected = jsonObject.optInt("is_selected") == 1
            )
        }
    }

    /**
     * Base for actions parceled by hand. Subclasses call super.writeToParcel first and then add
     * their own fields after the flag and label.
     */
    abstract class Action(val isDisplay: Boolean, val label: String?) : Parcelable {


        /**
         * Reads the int flag and then the label, the same order writeToParcel uses.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() == 1, parcel.readString()
        )


        /**
         * isDisplay is true only for "is_display" equal to 1. label is null only when the whole
         * object is null, because optString gives an empty string for a missing key.
         */
        constructor(jsonObject: JSONObject?) : this(
            isDisplay = jsonObject?.optInt("is_display") == 1, label = jsonObject?.optString("label")
        )


        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isDisplay) 1 else 0)
            dest.writeString(label)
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
        ) : super(isDisplay = isDisplay, label = label) {
            this.status = status
            this.appointmentId = appointmentId
            this.participantId = participantId
        }

        /**
         * super(parcel) has already read the flag and label, so these three reads match the order
         * of the writes in writeToParcel.
         */
        constructor(parcel: Parcel) : super(parcel) {
            status = parcel.readInt()
            appointmentId = parcel.readInt()
            participantId = parcel.readInt()
        }

        constructor(jsonObject: JSONObject?) : super(jsonObject = jsonObject) {
            // Int.MIN_VALUE marks a missing status, which keeps it apart from a real status of 0.
            status = jsonObject?.optInt("status", Int.MIN_VALUE) ?: Int.MIN_VALUE
            appointmentId = jsonObject?.optInt("appointment_id") ?: 0
            participantId = jsonObject?.optInt("participant_id") ?: 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(status)
            dest.writeInt(appointmentId)
            dest.writeInt(participantId)
        }

        /**
         * Android finds this object through the CREATOR name to rebuild a MeetingAction from a
         * parcel.
         */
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
     * Adds no fields, so its parcel layout is exactly the base flag and label.
     */
    class MessageAction : Action {
        constructor(isDisplay: Boolean, label: String?) : super(isDisplay, label)
        constructor(parcel: Parcel) : super(parcel)
        constructor(jsonObject: JSONObject?) : super(jsonObject = jsonObject)

        companion object CREATOR : Parcelable.Creator<MessageAction> {
            override fun createFromParcel(parcel: Parcel): MessageAction {
                return MessageAction(parcel)
            }

            override fun newArray(size: Int): Array<MessageAction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
