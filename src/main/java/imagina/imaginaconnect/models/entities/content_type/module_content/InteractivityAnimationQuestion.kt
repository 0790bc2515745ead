/*
 * Builds a question animation, which is a list of message Items plus one Configurations block,
 * from server JSON and passes it between Android components through a Parcel. create reads the
 * top-level object: each element of its "messages" array becomes an Item, and its "configurations"
 * object becomes a Configurations. writeToParcel writes the message count, then each Item, then
 * the Configurations, and CREATOR reads them back in exactly that order. The read order in each
 * class must therefore match its write order field by field. In Item, likeCount and
 * currentUserLike are the only var properties; every other field here is read-only.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class InteractivityAnimationQuestion(
    val messages: List<Item>,
    val configurations: Configurations
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first because Item writes no length or marker of its own, so the reader
        // needs it to know how many Items to pull before Configurations starts.
        parcel.writeInt(messages.size)
        messages.forEach { it.writeToParcel(parcel, flags) }
        configurations.writeToParcel(parcel, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InteractivityAnimationQuestion> =
            object : Parcelable.Creator<InteractivityAnimationQuestion> {
                override fun createFromParcel(parcel: Parcel) = InteractivityAnimationQuestion(
                    MutableList(parcel.readInt()) { Item.CREATOR.createFromParcel(parcel) },
                    Configurations.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int): Array<InteractivityAnimationQuestion?> = arrayOfNulls(size)
            }

        /**
         * If "messages" is missing or is not an array, the list stays empty. Every field falls
         * back to optInt/optString defaults (0 and "") when its key is absent.
         */
        fun create(jsonObject: JSONObject): InteractivityAnimationQuestion {
            return InteractivityAnimationQuestion(
                messages = mutableListOf<Item>().also { list ->
                    jsonObject.optJSONArray("messages")?.let { array ->
                        array.indices().forEach {
                            list += Item.create(jsonObject = array.getJSONObjectOrEmpty(it))
                        }
                    }
                },
                configurations = Configurations.create(jsonObject = jsonObject.getJSONObjectOrEmpty("configurations"))
            )
        }
    }

    data class Configurations(
        val displayMessageInput: Boolean,
        val timeReactualize: Int,
        val userBackgroundColor: String,
        val inputLabel: String,
        val userPhoto: String
    ) : Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Booleans travel as ints, 1 or 0. The reader treats any non-zero value as true.
            parcel.writeInt(if (displayMessageInput) 1 else 0)
            parcel.writeInt(timeReactualize)
            parcel.writeString(userBackgroundColor)
            parcel.writeString(inputLabel)
            parcel.writeString(userPhoto)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Configurations> = object : Parcelable.Creator<Configurations> {
                override fun createFromParcel(parcel: Parcel) = Configurations(
                    displayMessageInput = parcel.readInt() != 0,
                    timeReactualize = parcel.readInt(),
                    userBackgroundColor = parcel.readString()!!,
                    inputLabel = parcel.readString()!!,
                    userPhoto = parcel.readString()!!
                )

                override fun newArray(size: Int): Array<Configurations?> = arrayOfNulls(size)
            }

            fun create(jsonObject: JSONObject) = Configurations(
                displayMessageInput = jsonObject.optInt("display_message_add") == 1,
                timeReactualize = jsonObject.optInt("time_reactualize"),
                userBackgroundColor = jsonObject.optString("user_background_color"),
                inputLabel = jsonObject.optString("input_label"),
                userPhoto = jsonObject.optString("user_photo")
            )
        }
    }

    data class Item(
        val id: Long,
        val content: String,
        val userImage: String,
        val userTitle: String,
        var likeCount: Int,
        var currentUserLike: Boolean,
        val backgroundColor: String,
        val isOwnPublication: Boolean,
        val currentUserLabel: String,
        val isAnonymous: Boolean
    ) : Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The write sequence is long, three strings, two ints, string, int, string, int, and
         * createFromParcel's argument order must keep this exact sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(content)
            parcel.writeString(userImage)
            parcel.writeString(userTitle)
            parcel.writeInt(likeCount)
            parcel.writeInt(if (currentUserLike) 1 else 0)
            parcel.writeString(backgroundColor)
            parcel.writeInt(if (isOwnPublication) 1 else 0)
            parcel.writeString(currentUserLabel)
            parcel.writeInt(if (isAnonymous) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
                override fun createFromParcel(parcel: Parcel) = Item(
                    id = parcel.readLong(),
                    content = parcel.readString()!!,
                    userImage = parcel.readString()!!,
                    userTitle = parcel.readString()!!,
                    likeCount = parcel.readInt(),
                    currentUserLike = parcel.readInt() != 0,
                    backgroundColor = parcel.readString()!!,
                    isOwnPublication = parcel.readInt() != 0,
                    currentUserLabel = parcel.readString()!!,
                    isAnonymous = parcel.readInt() != 0
                )

                override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
            }

            fun create(jsonObject: JSONObject): Item {
                // The fields come from two nested objects. count, current_user_like and
                // current_user_label come from "reactions", while image, title and is_anonymous
                // come from "user".
                val jsonReactions = jsonObject.getJSONObjectOrEmpty("reactions")
                val jsonUser = jsonObject.getJSONObjectOrEmpty("user")

                return Item(
                    id = jsonObject.optLong("id"),
                    content = jsonObject.optString("content"),
                    userImage = jsonUser.optString("image"),
                    userTitle = jsonUser.optString("title"),
                    likeCount = jsonReactions.optInt("count"),
                    currentUserLike = jsonReactions.optInt("current_user_like") == 1,
                    backgroundColor = jsonObject.optString("background_color"),
                    isOwnPublication = jsonObject.optInt("is_own_message") == 1,
                    currentUserLabel = jsonReactions.optString("current_user_label"),
                    isAnonymous = jsonUser.optInt("is_anonymous") == 1
                )
            }
        }
    }
}
