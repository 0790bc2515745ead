/*
 * Holds the search configuration, made of quick filters plus advanced criteria, and builds it from
 * a JSON object. Every key is optional and falls back to a default when missing.
 */
package imagina.imaginaconnect.ressources.search

import org.json.JSONObject

data class SearchEntity(
    val filters: List<Filter>,
    val criteriaList: List<FilterCriteria>,
    val myFavoritesIndex: Int = 1,
    val displayFavoritesFilter: Boolean = false
) {
    fun hasAdvancedCriteria(): Boolean {
        return !criteriaList.isEmpty()
    }

    companion object {
        @JvmStatic
        fun createEmptySearchEntity(): SearchEntity {
            // Both lists are empty; the favorites index of 1 and the hidden favorites filter come
            // from the constructor defaults.
            return SearchEntity(emptyList(), emptyList())
        }

        @JvmStatic
        fun createFromJson(jsonObject: JSONObject): SearchEntity {
            val filters: MutableList<Filter> = ArrayList()
            val criteriaList: MutableList<FilterCriteria> = ArrayList()
            // A missing or non-array key gives an empty list; getJSONObject throws JSONException
            // if an element is not an object.
            val jsonFilters = jsonObject.optJSONArray("filters")
            if (jsonFilters != null) {
                for (i in 0..<jsonFilters.length()) {
                    val filterObject = jsonFilters.getJSONObject(i)
                    filters.add(Filter.Companion.createFromJson(filterObject))
                }
            }
            val jsonCriteria = jsonObject.optJSONArray("advanced_criteria")
            if (jsonCriteria != null) {
                for (i in 0..<jsonCriteria.length()) {
                    val filterCriteria = jsonCriteria.getJSONObject(i)
                    criteriaList.add(FilterCriteria.Companion.createFromJson(filterCriteria))
                }
            }
            // Defaults to 1 when absent, matching the constructor default.
            val myFavoritesIndex = jsonObject.optInt("my_favorites_index", 1)
            // optInt returns 0 for a missing key, so the favorites display flag is true only when
            // the key holds exactly 1.
            return SearchEntity(
                filters, criteriaList, myFavoritesIndex,
                jsonObject.optInt("my_favorites_search_back_display") == 1
            )
        }
    }
}
