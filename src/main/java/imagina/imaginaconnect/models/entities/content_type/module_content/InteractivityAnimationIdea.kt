/*
 * Turns a JSON object into an idea-proposal model made of a list of propositions and one
 * configuration block. The top-level create walks the "propositions" array through
 * Proposition.create and reads the "configurations" object through Configurations.create. Fields
 * are read with opt-style getters, so absent keys give fallback values rather than exceptions.
 * Only Proposition is Parcelable, so single propositions can travel through Android bundles, and
 * its writeToParcel and CREATOR must keep the same field order.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class InteractivityAnimationIdea(val propositions: MutableList<Proposition>,
                                      val configurations: Configurations) {

  companion object {
    fun create(jsonObject: JSONObject): InteractivityAnimationIdea {
      val propositions = mutableListOf<Proposition>()

      // optJSONArray gives null when the key is absent or not an array; the safe call then skips
      // the loop and leaves propositions empty.
      val jsonArray = jsonObject.optJSONArray("propositions")
      jsonArray?.run {
        for (index in indices()) {
          propositions.add(Proposition.create(getJSONObjectOrEmpty(index)))
        }
      }

      val configurations =
          Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations"))

      return InteractivityAnimationIdea(propositions, configurations)
    }
  }

  data class Proposition(val id: Long, val title: String,
                         val userTitle: String, val userImage: String,
                         val statusLabel: String, val statusColor: String) : Parcelable {

    companion object {
      @JvmField
      val CREATOR: Parcelable.Creator<Proposition> = object : Parcelable.Creator<Proposition> {

        override fun createFromParcel(source: Parcel): Proposition {
          // Fields are read in exactly the order writeToParcel writes them, one long then five
          // strings; reordering either side shifts every value into the wrong property.
          return Proposition(
              source.readLong(),
              source.readString(),
              source.readString(),
              source.readString(),
              source.readString(),
              source.readString()
          )
        }

        override fun newArray(size: Int): Array<Proposition?> {
          return arrayOfNulls(size)
        }
      }

      fun create(jsonObject: JSONObject): Proposition {
        // An absent or non-numeric "id" becomes 0, and the optString calls below fall back to an
        // empty string.
        val id = jsonObject.optLong("id")
        val title = jsonObject.optString("title")
        val userTitle = jsonObject.optString("user_title")
        val userImage = jsonObject.optString("user_image")
        val statusLabel = jsonObject.optString("status_label")
        val statusColor = jsonObject.optString("status_color")

        return Proposition(id, title, userTitle, userImage, statusLabel, statusColor)
      }
    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      with(dest) {
        writeLong(id)
        writeString(title)
        writeString(userTitle)
        writeString(userImage)
        writeString(statusLabel)
        writeString(statusColor)
      }
    }

  }

  data class Configurations(val description: String, val userCanPropose: Boolean,
                            val userPhoto: String, val inputLabel: String) {

    companion object {

      fun create(jsonObject: JSONObject): Configurations {
        val description = jsonObject.getStringOrEmpty("description")
        // Only the integer 1 means true, so an absent key, 0 or 2 all give false.
        val userCanPropose = (jsonObject.optInt("user_can_propose") == 1)
        val userPhoto = jsonObject.optString("user_photo")
        val inputLabel = jsonObject.optString("input_label")

        return Configurations(description, userCanPropose, userPhoto, inputLabel)
      }
    }
  }

}
