/*
 * Parses the "categories" array of a JSON object into Category entries. Each entry exposes its
 * normalized title to SearchEngine through Searchable.
 */
package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable
import org.json.JSONObject

class Favorites(jsonObject: JSONObject) {
    class Category(
        jsonObject: JSONObject
    ) :Searchable{
        val id = jsonObject.optInt("id")
        val title = jsonObject.optString("title")
        val image  = jsonObject.optString("image")
        var count = jsonObject.optInt("count")

        /**
         * Only the title is searchable; it is normalized once here, when the object is built.
         */
        override val searchableFields: List<String> =
            listOf(
                SearchEngine.normalize(title)
            )
    }

    /**
     * Only this class can change this backing list; callers get it read-only through categories.
     */
    private val categoriesList = ArrayList<Category>()
    val categories: List<Category>
        get() = categoriesList

    init {
        // Without a "categories" array the list stays empty; getJSONObject throws if an element is
        // not an object.
        jsonObject.optJSONArray("categories")?.let { catsArray ->
            for (i in 0 until catsArray.length()) {
                val catJsonObject = catsArray.getJSONObject(i)
                categoriesList.add(Category(catJsonObject))
            }
        }
    }
}
