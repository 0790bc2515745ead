/*
 * Holds one typed value inside a dynamic part, usable both as a dynamic list item and as a round
 * card.
 */
package imagina.imaginaconnect.models.entities.module.dynamic

import imagina.imaginaconnect.ui.common.adapter.card.RoundCardItem
import imagina.imaginaconnect.ui.module.dynamic.adapter.DynamicItem
import org.json.JSONObject

data class DynamicPartContent (
  val id: Long,
  val type: String,
  val value: String
) : DynamicItem, RoundCardItem {
  /**
   * Type code 1 sets contents apart from DynamicPart, which returns 0.
   */
  override fun getType(): Int {
    return 1
  }

  companion object {
    fun create(jsonObject: JSONObject): DynamicPartContent {
      val id = jsonObject.optLong("id")
      val type = jsonObject.optString("type")
      val value = jsonObject.optString("value")

      return DynamicPartContent(id, type, value)
    }
  }
}
