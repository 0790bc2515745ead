/*
 * Builds one home-screen category from JSON. For each entry in "locations" it creates a
 * HomeLocation, with layout parameters computed from that entry's index and the array length. The
 * category carries no items of its own. It is a HomePartItem with type 0 and layout parameters
 * that are all false.
 */
package imagina.imaginaconnect.models.entities.home

import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

data class Category(override val title: String, override val icon: String, val orderByDistance: Boolean, val locations: List<HomeLocation>): HomeAdapterV2.HomePartItem {
    override val type = 0
    override val layoutParams = HomeAdapterV2.HomeItemLayoutParams(false, false, false, false)

    companion object {
        // This is the same test as the isEmpty property, but it runs on raw values before any
        // Category instance exists.
        private fun isEmpty(title: String, icon: String): Boolean = title.isEmpty() && icon.isEmpty()

        fun create(jsonObject: JSONObject, asGrid: Boolean, firstPage: Boolean): Category {
            val locations: MutableList<HomeLocation> = mutableListOf()

            val title = jsonObject.optString("title")
            val icon = jsonObject.optString("icon")

            val jsonLocations = jsonObject.optJSONArray("locations")
            if (jsonLocations != null) {
                for (index in jsonLocations.indices) {
                    // Every call passes 6 first and then 6, or 2 when asGrid is set. The index and
                    // total count are passed too, so each location's parameters depend on its
                    // position in the array.
                    val layoutParams = HomeAdapterV2.HomeItem.generateLayoutParams(6, if (asGrid) 2 else 6, index, jsonLocations.length())
                    // The flag is true only on the first page when the category has neither a
                    // title nor an icon.
                    val homeLocation = HomeLocation.create(jsonLocations.getJSONObjectOrEmpty(index), layoutParams, firstPage && isEmpty(title, icon))
                    locations.add(homeLocation)
                }
            }
            // Only the exact value 1 counts as true, so a missing key gives 0 and therefore false.
            val orderByDistance = jsonObject.optInt("order_by_distance") == 1
            return Category(title, icon, orderByDistance, locations)
        }
    }

    val isEmpty: Boolean
        get() = title.isEmpty() && icon.isEmpty()
}
