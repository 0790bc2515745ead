/*
 * Models a question-style interactive animation as a list of message entries plus display
 * configuration, built either from a server JSON object or from an Android Parcel. The outer
 * create() walks the "messages" array through Item.create and the "configurations" object through
 * Configurations.create. For parceling, the outer class writes the message count, then each Item's
 * fields inline, then the Configurations fields. The private constructors read these back in that
 * same order.
 */
package imagina.imaginaconnect.models.entities.module.interactivity

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class InteractivityAnimationQuestion(val messages: List<Item>, val configurations: Configurations) : Parcelable {

    /**
     * likeCount and currentUserLike are the only mutable properties; because this is a data class,
     * changing them also changes equals and hashCode results.
     */
    data class Item(val id: Long,
                    val content: String,
                    val userImage: String,
                    val userTitle: String,
                    var likeCount: Int,
                    var currentUserLike: Boolean,
                    val backgroundColor: String,
                    val isOwnPublication: Boolean,
                    val currentUserLabel: String,
                    val isAnonymous: Boolean) : Parcelable {

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
                override fun createFromParcel(source: Parcel): Item = Item(source)
                override fun newArray(size: Int): Array<Item?> = arrayOfNulls(size)
            }

            /**
             * Reads id, content and background_color from the top level, user fields from the
             * nested "user" object and reaction fields from "reactions". Missing keys give the
             * org.json defaults of 0 and "". Integer flags become true only at exactly 1, so
             * "is_own_message": 2 yields false.
             */
            fun create(jsonObject: JSONObject) = jsonObject.run {
                    val reactionsDict = getJSONObjectOrEmpty("reactions")
                    val userDict = getJSONObjectOrEmpty("user")
                    Item(id = optLong("id"),
                            content = optString("content"),
                            userImage = userDict.optString("image"),
                            userTitle = userDict.optString("title"),
                            likeCount = reactionsDict.optInt("count"),
                            currentUserLike = reactionsDict.optInt("current_user_like") == 1,
                            backgroundColor = optString("background_color"),
                            isOwnPublication = optInt("is_own_message") == 1,
                            currentUserLabel = reactionsDict.optString("current_user_label"),
                            isAnonymous = userDict.optInt("is_anonymous") == 1)
            }
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and any nonzero int reads
         * back as true. The !! holds because every String property is non-null when written.
         */
        private constructor(source: Parcel) : this(
                source.readLong(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readInt() != 0,
                source.readString()!!,
                source.readInt() != 0,
                source.readString()!!,
                source.readInt() != 0)

        override fun describeContents() = 0

        /**
         * Booleans are written as 1 or 0. Any added, removed or reordered field must change the
         * Parcel constructor identically, or every later read shifts onto the wrong value.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(id)
            dest.writeString(content)
            dest.writeString(userImage)
            dest.writeString(userTitle)
            dest.writeInt(likeCount)
            dest.writeInt((if (currentUserLike) 1 else 0))
            dest.writeString(backgroundColor)
            dest.writeInt((if (isOwnPublication) 1 else 0))
            dest.writeString(currentUserLabel)
            dest.writeInt(if (isAnonymous) 1 else 0)
        }
    }

    data class Configurations(val displayMessageInput: Boolean,
                              val timeReactualize: Int,
                              val userBackgroundColor: String,
                              val inputLabel: String,
                              val userPhoto: String,
                              val resultsLink: String) : Parcelable {

        companion object {
            @JvmField val CREATOR: Parcelable.Creator<Configurations> = object : Parcelable.Creator<Configurations> {
                override fun createFromParcel(source: Parcel): Configurations = Configurations(source)
                override fun newArray(size: Int): Array<Configurations?> = arrayOfNulls(size)
            }

            /**
             * display_message_add is true only when it equals 1; an absent time_reactualize gives
             * 0 and absent strings give "".
             */
            fun create(jsonObject: JSONObject) = jsonObject.run {
                Configurations(displayMessageInput = optInt("display_message_add") == 1,
                        timeReactualize = optInt("time_reactualize"),
                        userBackgroundColor = optString("user_background_color"),
                        inputLabel = optString("input_label"),
                        userPhoto = optString("user_photo"),
                        resultsLink = optString("results_link"))
            }
        }

        /**
         * Mirrors writeToParcel: the flag int, then timeReactualize, then the four strings in
         * declaration order.
         */
        private constructor(source: Parcel) : this(source.readInt() != 0, source.readInt(), source.readString()!!,
                source.readString()!!, source.readString()!!, source.readString()!!)

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt((if (displayMessageInput) 1 else 0))
            dest.writeInt(timeReactualize)
            dest.writeString(userBackgroundColor)
            dest.writeString(inputLabel)
            dest.writeString(userPhoto)
            dest.writeString(resultsLink)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InteractivityAnimationQuestion> = object : Parcelable.Creator<InteractivityAnimationQuestion> {
            override fun createFromParcel(source: Parcel): InteractivityAnimationQuestion = InteractivityAnimationQuestion(source)
            override fun newArray(size: Int): Array<InteractivityAnimationQuestion?> = arrayOfNulls(size)
        }

        /**
         * A missing "messages" array leaves the list empty instead of failing, and each element
         * passes through getJSONObjectOrEmpty before Item.create.
         */
        fun create(jsonObject: JSONObject) = jsonObject.run {
            val messages = mutableListOf<Item>()
            optJSONArray("messages")?.let {
                for (i in it.indices) {
                    val message = it.getJSONObjectOrEmpty(i)
                    messages.add(Item.create(message))
                }
            }
            InteractivityAnimationQuestion(messages,
                    Configurations.create(getJSONObjectOrEmpty("configurations")))
        }
    }

    /**
     * The range 0 until readInt() evaluates readInt once, so a written count of 2 reads exactly
     * two Item payloads before the Configurations data begins.
     */
    private constructor(source: Parcel) : this(
            source.run {
                val messages = mutableListOf<Item>()
                for (i in 0 until readInt()) {
                    messages.add(Item.CREATOR.createFromParcel(this))
                }
                messages
            },
            Configurations.CREATOR.createFromParcel(source)){
    }

    override fun describeContents() = 0

    /**
     * Items are written inline through their own writeToParcel, with no class information, so the
     * reader must call Item.CREATOR directly, as the Parcel constructor does.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(messages.size)
        messages.forEach { it.writeToParcel(dest, flags) }
        configurations.writeToParcel(dest, flags)
    }
}
