/*
 * Parses a JSON object into a list of favorite categories, one per element of the "categories"
 * array, each exposing its normalized title for search.
 */
package imagina.imaginaconnect.models.entities.module.favorite

import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable
import org.json.JSONObject

class Favorites(jsonObject: JSONObject) {

    val categories: MutableList<Category> = ArrayList()

    init {
        // A missing or non-array "categories" key leaves the list empty, while a non-object
        // element makes getJSONObject throw.
        jsonObject.optJSONArray("categories")?.let {
            for (i in 0 until it.length()) {
                categories.add(Category(it.getJSONObject(i)))
            }
        }
    }

    class Category(jsonObject: JSONObject): Searchable {

        val id = jsonObject.optInt("id")
        val title = jsonObject.optString("title")
        val image = jsonObject.optString("image")
        var count = jsonObject.optInt("count")

        override val searchableFields: List<String> = listOf(SearchEngine.normalize(title))
    }

}
