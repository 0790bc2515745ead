/*
 * Maps one JSON location entry to a card item, reading text fields as strings and resolving its
 * display type through LocationInformationType.
 */
package imagina.imaginaconnect.models.entities.location

import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import org.json.JSONObject

data class LocationInformation(
  val title: String,
  val content: String,
  val image: String,
  val overload: String,
  val type: LocationInformationType
) : RoundCardItem {

  companion object {
    @JvmStatic
    fun create(jsonObject: JSONObject): LocationInformation {
      val title = jsonObject.optString("title")
      val content = jsonObject.optString("content")
      val image = jsonObject.optString("image")
      // The overload field is filled from the "surcharge" key; absent keys give empty strings here
      // and above.
      val overload = jsonObject.optString("surcharge")
      val type = LocationInformationType.create(jsonObject.optString("type"))

      return LocationInformation(title, content, image, overload, type)
    }
  }
}
