/*
 * Holds one location of a category block, an item of type 1 read from JSON by create with layout
 * params supplied by the caller.
 */
package imagina.imaginaconnect.models.entities.home

import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2
import org.json.JSONObject

data class HomeLocation(val id: Long,
						val title: String,
						val image: String,
						val cover: String,
						val latitude: Double,
						val longitude: Double,
						val distance: Long,
						val city: String,
						val isPrivate: Boolean,
						val isAuthenticated: Boolean,
						override val layoutParams: HomeAdapterV2.HomeItemLayoutParams,
						val isCategoryEmpty: Boolean = false) : HomeAdapterV2.HomeItem {

	override val type: Int = 1
	/**
	 * These vars are declared outside the constructor, so equals, hashCode and copy ignore them,
	 * and a copy starts again at null and false.
	 */
	var distanceFormatted : String? = null
	var isOffline : Boolean = false

	companion object {

		/**
		 * Create a location of a category block from its JSON
		 */
		fun create(jsonObject: JSONObject, layoutParams: HomeAdapterV2.HomeItemLayoutParams, isCategoryEmpty : Boolean = false) : HomeLocation {
			// Missing latitude or longitude become NaN, and a missing id or distance becomes 0.
			// is_private and is_authenticated are true only when they are 1.
			return HomeLocation(jsonObject.optLong("id"), jsonObject.optString("title"), jsonObject.optString("image"),
					jsonObject.optString("cover"), jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"),
					jsonObject.optLong("distance"), jsonObject.optString("city"), jsonObject.optInt("is_private") == 1,
					jsonObject.optInt("is_authenticated") == 1,layoutParams,isCategoryEmpty)
		}
	}
}
