/*
 * Parses the home screen JSON into filters, category blocks, the join section, configurations and
 * the no-result content. Each part is read on its own: a missing array gives an empty list, and
 * objects are read through getJSONObjectOrEmpty before going to their own create. asGrid and
 * firstPage are only passed on to Category.create.
 */
package imagina.imaginaconnect.models.entities.home

import imagina.imaginaconnect.models.entities.NoResult
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.Filter
import org.json.JSONObject

data class HomeEntity(val filters: List<Filter>, val categories: List<Category>, val join: HomeJoin,
					  val configurations : Configurations, val noResult: NoResult){
	companion object {

		/**
		 * Create the home content from its JSON
		 */
		fun create(jsonObject: JSONObject, asGrid: Boolean = false, firstPage: Boolean) : HomeEntity {
			val filters = mutableListOf<Filter>()
			val filtersArray = jsonObject.optJSONArray("filters")
			// Entries that are not JSON objects are skipped, because optJSONObject returns null
			// for them. Every filter gets the id Long.MIN_VALUE and is selected only when
			// is_selected is 1.
			filtersArray?.indices()?.forEach { i ->
				filtersArray.optJSONObject(i)?.let { filterJson ->
					filters.add(Filter(Long.MIN_VALUE, filterJson.optString("value"), filterJson.optString("label"),
						filterJson.optString("icon"), (filterJson.optInt("is_selected") == 1), false))
				}
			}
			val categories = mutableListOf<Category>()
			val categoriesArray = jsonObject.optJSONArray("categories")
			// Unlike filters, no entry is skipped here: each index is read through
			// getJSONObjectOrEmpty and always adds a Category.
			categoriesArray?.indices()?.forEach {i ->
				categories.add(Category.create(categoriesArray.getJSONObjectOrEmpty(i), asGrid, firstPage))
			}
			val join = HomeJoin.create(jsonObject.getJSONObjectOrEmpty("join"))
			val configurations = Configurations.create(jsonObject.getJSONObjectOrEmpty("configurations"))
			val noResult = NoResult.create(jsonObject.getJSONObjectOrEmpty("no_result"))

			return HomeEntity(filters, categories, join, configurations, noResult)
		}
	}
}
