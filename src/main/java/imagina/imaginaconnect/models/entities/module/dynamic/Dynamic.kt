/*
 * Parses a dynamic module's parts, in array order, from JSON.
 */
package imagina.imaginaconnect.models.entities.module.dynamic

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class Dynamic (
  val parts: List<DynamicPart>
) {
  companion object {
    fun create(jsonObject: JSONObject): Dynamic {
      val parts = ArrayList<DynamicPart>()
      // If "parts" is missing, 0..-1 is an empty range, so no part is parsed and the result holds
      // an empty list.
      for (index in jsonObject.optJSONArray("parts")?.indices() ?: 0..-1) {
        parts.add(DynamicPart.create(jsonObject.optJSONArray("parts").getJSONObjectOrEmpty(index)))
      }

      return Dynamic(parts)
    }
  }
}
