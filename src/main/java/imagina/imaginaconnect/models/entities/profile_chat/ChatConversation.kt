/*
 * Models one chat conversation (its receiver, its messages and its settings), built from JSON and
 * flattened into an Android Parcel. createFromJson reads either a wrapping "conversation" object
 * or the object itself, parses each message with ChatMessage.createFromJson and passes that same
 * object to Configurations.createFromJson. writeToParcel and CREATOR must handle fields in the
 * same order, so change both together.
 */
package imagina.imaginaconnect.models.entities.profile_chat

import android.os.Parcel
import android.os.Parcelable
import java.text.ParseException
import org.json.JSONObject

class ChatConversation(val receiverUserId: Int, val messages: List<ChatMessage>, val configurations: Configurations) :Parcelable{

    class Configurations(
            val conversationId : Int,
            val title: String?,
            val image: String?,
            val timeReactualize: Int,
            val minimumTimeReactualize: Int) : Parcelable {

        override fun describeContents() = 0

        /**
         * Field order here is the read order in CREATOR.createFromParcel, and the outer
         * ChatConversation parcel also relies on it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(conversationId)
            dest.writeString(title)
            dest.writeString(image)
            dest.writeInt(timeReactualize)
            dest.writeInt(minimumTimeReactualize)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Configurations> {
                override fun createFromParcel(source: Parcel): Configurations {
                    return Configurations(
                            source.readInt(),
                            source.readString(),
                            source.readString(),
                            source.readInt(),
                            source.readInt())
                }

                override fun newArray(size: Int): Array<Configurations?> {
                    return arrayOfNulls(size)
                }
            }

            // Reads from a nested "configurations" object when present, otherwise from the object itself
            fun createFromJson(jsonObject: JSONObject): Configurations {
                val jsonConfigurations = jsonObject.optJSONObject("configurations") ?: jsonObject
                // Missing keys give optInt's 0, except timeReactualize, which becomes -1 when
                // absent.
                return Configurations(
                        conversationId = jsonConfigurations.optInt("conversation_id"),
                        title = jsonConfigurations.optString("title"),
                        image = jsonConfigurations.optString("image"),
                        timeReactualize = jsonConfigurations.optInt("time_reactualize", -1),
                        minimumTimeReactualize = jsonConfigurations.optInt("minimum_time_reactualize"))

            }
        }
    }



    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChatConversation> {
            // Reads receiverUserId, then a count n, then n messages, then the inline
            // Configurations fields, mirroring writeToParcel; with n = 0 no message is read.
            override fun createFromParcel(parcel: Parcel) = ChatConversation(
                    parcel.readInt(),
                    mutableListOf<ChatMessage>().apply {
                        val nbOfMessages = parcel.readInt()
                        (0 until nbOfMessages).forEach { add(parcel.readParcelable<ChatMessage>(ChatConversation::class.java.classLoader)) }
                    },
                    Configurations.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<ChatConversation?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null only for a null argument; any other object yields a conversation, with
         * receiverUserId 0 when the key is missing.
         */
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject?) = if (jsonObject == null) null else {
            val jsonConversation = jsonObject.optJSONObject("conversation") ?: jsonObject
            val messages = mutableListOf<ChatMessage>()
            jsonConversation.optJSONArray("messages")?.apply {
                (0 until length()).forEach {
                    // A message that throws ParseException is logged and dropped, so the list can
                    // be shorter than the JSON array; a JSONException from a non-object entry
                    // still propagates.
                    try {
                        messages.add(getJSONObject(it).let { ChatMessage.createFromJson(it) })
                    } catch (parseException: ParseException) {
                        parseException.printStackTrace()
                    }
                }
            }
            // Configurations come from the same object as the messages, so a "configurations"
            // object nested in the conversation takes priority.
            ChatConversation(
                    receiverUserId = jsonConversation.optInt("receiver_user_id"),
                    messages = messages,
                    configurations = Configurations.createFromJson(jsonConversation)
            )
        }
    }

    override fun describeContents() = 0

    /**
     * The count goes before the messages so the reader knows how many to read; Configurations
     * follow inline, not as a nested Parcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(receiverUserId)
        parcel.writeInt(messages.size)
        messages.forEach { parcel.writeParcelable(it, flags) }
        configurations.writeToParcel(parcel, flags)
    }
}
