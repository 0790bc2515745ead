/*
 * Builds the join part of the home from JSON, as a HomePartItem of type 0 with all four layout
 * flags false. Each access gets its own layout params, worked out from its position in the array.
 */
package imagina.imaginaconnect.models.entities.home

import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import org.json.JSONObject

data class HomeJoin(override val title: String, override val icon: String, val accesses: List<HomeAccess>) : HomeAdapterV2.HomePartItem {

	override val type: Int = 0
	override val layoutParams: HomeAdapterV2.HomeItemLayoutParams = HomeAdapterV2.HomeItemLayoutParams(false, false, false, false)

	/**
	 * Missing keys give empty strings from optString, so a join with no title, icon or accesses
	 * counts as empty.
	 */
	fun isEmpty() = (title.isEmpty() && icon.isEmpty() && accesses.isEmpty())

	companion object {

		/**
		 * Create the join part of the home from its JSON
		 */
		fun create(jsonObject: JSONObject) : HomeJoin {
			val accesses = mutableListOf<HomeAccess>()
			val array = jsonObject.optJSONArray("accesses")
			array?.indices()?.forEach { i ->
				val layoutParams = HomeAdapterV2.HomeItem.generateLayoutParams(6, 3, i, array.length())
				accesses.add(HomeAccess.create(array.getJSONObjectOrEmpty(i), layoutParams))
			}
			return HomeJoin(jsonObject.optString("title"), jsonObject.optString("icon"), accesses)
		}

	}
}
