/*
 * Wraps a Parcelable list of Animation entries that is built from the "animations" array of a JSON
 * object.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class Interactivity2(val animations: List<Animation>) : Parcelable {
    companion object {
        fun create(jsonObject: JSONObject): Interactivity2 {
            val animations = mutableListOf<Animation>()
            // Without an "animations" array the result holds an empty list.
            jsonObject.optJSONArray("animations")?.let {
                for (i in it.indices()) {
                    // Each index adds one Animation, so the list keeps the array's order and
                    // length.
                    animations.add(Animation.create(it.getJSONObjectOrEmpty(i)))
                }
            }
            return Interactivity2(animations)
        }
    }
}
