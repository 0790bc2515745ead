/*
 * Parses one profile section from JSON into a titled list of fields. It serves the section as a
 * parcelable adapter item of view type 2, with checks for whether it has no fields or only hidden
 * ones.
 */
package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.module.networking.adapter.NetworkingProfileAdapter
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class NetworkingProfilePart(val id:Long, val title:String, val fields: List<MeetingProfileField<*>>) : Parcelable,
    NetworkingProfileAdapter.MeetingProfileItem {

    override fun getType(): Int {
        return 2
    }

    /**
     * Also true when fields is empty, because all() holds vacuously, so an empty part counts as
     * hidden.
     */
    fun isHidden() = fields.all { it.isHidden }
    fun isEmpty() = fields.isEmpty()

    companion object {
        fun create(jsonObject: JSONObject): NetworkingProfilePart {
            val fields: MutableList<MeetingProfileField<*>> = mutableListOf()
            // A missing or non-array "fields" key leaves the list empty rather than failing.
            jsonObject.optJSONArray("fields")?.apply {
                for (i in indices()) {
                    getJSONObjectOrEmpty(i).let {
                        fields.add(MeetingProfileField.create(jsonObject = it))
                    }
                }
            }

            return NetworkingProfilePart(
                id = jsonObject.optLong("id"),
                title = jsonObject.optString("title"),
                fields = fields
            )
        }
    }
}
