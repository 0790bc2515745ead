/*
 * Turns a JSON object into a list of favorite items and a search configuration. Each Favorite is
 * Searchable, and its normalized title is its only search field. If the "favorites" array is
 * absent, the list stays empty. If the "search" object is absent, an empty SearchEntity is created
 * so the field is never left unassigned.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.SearchEntity
import imagina.imaginaconnect.ressources.search.Searchable

import org.json.JSONObject

class FavoriteCategoryContent(jsonObject: JSONObject) {
    val favorites: MutableList<Favorite> = mutableListOf()
    val searchEntity: SearchEntity
    init {
        val jsonFavorites = jsonObject.optJSONArray("favorites")
        if (jsonFavorites != null) {
            for (index in 0 until jsonFavorites.length()) {
                // getJSONObject throws a JSONException if an element is not an object, so such an
                // element stops the whole constructor.
                val jsonFavorite = jsonFavorites.getJSONObject(index)
                favorites.add(Favorite(jsonFavorite))
            }
        }
        val jsonSearch = jsonObject.optJSONObject("search")
        searchEntity = if (jsonSearch != null) SearchEntity.createFromJson(jsonSearch)
        else SearchEntity.createEmptySearchEntity()
    }

    class Favorite(jsonObject: JSONObject): Searchable {
        val id: Int
        val type: String
        val image: String
        val title: String
        val description: String
        override val searchableFields: List<String>
        init {
            // Keys that are missing here fall back to optInt's 0 and optString's default.
            id = jsonObject.optInt("item_id")
            type = jsonObject.optString("item_type")
            image = jsonObject.optString("image")
            title = jsonObject.optString("title")
            description = jsonObject.optString("description")
            // Only the title is normalized for search, so a query never matches on the description
            // or type.
            searchableFields = listOf(
                SearchEngine.normalize(title),
            )
        }
    }
}
