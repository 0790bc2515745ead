/*
 * Wraps the list of animations parsed from a JSON object's "animations" array and carries it
 * through a Parcel. Each Animation writes and reads itself, so the list is stored as its size
 * followed by the animations in order. Reading relies on that count to know how many animations to
 * read back.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.os.Parcel
import android.os.Parcelable

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class Interactivity(
    val animations: List<Animation>
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Interactivity> = object : Parcelable.Creator<Interactivity> {
            override fun createFromParcel(parcel: Parcel) = Interactivity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Interactivity>(size)
        }

        fun create(jsonObject: JSONObject): Interactivity {
            val animations = ArrayList<Animation>()
            // When the key is absent or not an array, the list stays empty rather than failing.
            jsonObject.optJSONArray("animations")?.let { jsonArray ->
                for (i in jsonArray.indices) {
                    animations.add(Animation.create(jsonArray.getJSONObjectOrEmpty(i)))
                }
            }
            return Interactivity(animations)
        }
    }

    // Size followed by each animation, matching writeToParcel
    private constructor(source: Parcel) : this(
        List(source.readInt()) { Animation.CREATOR.createFromParcel(source) }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The size goes first so the reading constructor can build a list of exactly that length.
        parcel.writeInt(animations.size)
        animations.forEach {
            it.writeToParcel(parcel, flags)
        }
    }
}
