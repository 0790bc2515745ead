/*
 * Parses one section of a dynamic module, with its content entries taken from "list_contents" in
 * order.
 */
package imagina.imaginaconnect.models.entities.module.dynamic

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.module.dynamic.adapter.DynamicItem
import org.json.JSONObject

data class DynamicPart (
  val id: Long,
  val title: String,
  val displayTitle: Boolean,
  val contents: List<DynamicPartContent>
): DynamicItem {
  /**
   * Returns 0 here and 1 in DynamicPartContent, so DynamicItem users can tell a part from its
   * contents.
   */
  override fun getType(): Int {
    return 0
  }

  companion object {
    fun create(jsonObject: JSONObject): DynamicPart {
      val contents = ArrayList<DynamicPartContent>()
      // A missing "list_contents" leaves the empty range 0..-1, giving an empty contents list.
      for (index in jsonObject.optJSONArray("list_contents")?.indices() ?: 0..-1) {
        contents.add(
          DynamicPartContent.create(
            jsonObject.optJSONArray("list_contents").getJSONObjectOrEmpty(index)
          )
        )
      }

      val id = jsonObject.optLong("id")
      val title = jsonObject.optString("title")
      val displayTitle = jsonObject.optInt("display_title") == 1

      return DynamicPart(id, title, displayTitle, contents)
    }
  }
}
