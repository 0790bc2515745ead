/*
 * Shared base for map points, adding module, display, favourite and beacon data to MapElement. It
 * meets the BeaconDetectable and FavoriteItem contracts by returning its beacons and its
 * favourite.
 */
package imagina.imaginaconnect.models.entities.module.map

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable

/**
 * indexBeacon and isSent are the only mutable properties and can change after parsing. Marker
 * always passes 0 for indexBeacon.
 */
sealed class MapPoint(
    id: Long,
    val moduleId: Long,
    title: String,
    val image: String,
    val description: String,
    val label: LabelLocation,
    val favoriteItem: Favorite,
    val beacons: List<ImaginaBeacon>,
    levelId: Long,
    tags: List<String>,
    val informationIsClickable: Boolean,
    val isItineraryVisible: Boolean,
    val isDisabled: Boolean,
    val notificationTitle: String,
    override val isAlwaysDisplayed: Boolean,
    var indexBeacon: Int = 0,
    var isSent: Boolean = false
) :
    MapElement(id, levelId, title, tags), BeaconDetectable, FavoriteItem {

    /**
     * toMutableList builds a new list, so callers that change the result do not change beacons.
     */
    override fun getImaginaBeacons(): MutableList<ImaginaBeacon> {
        return beacons.toMutableList()
    }

    override fun getFavorite(): Favorite {
        return favoriteItem
    }

    /**
     * Leaves out id, title, levelId, tags and notificationTitle, so two points can print the same
     * text.
     */
    override fun toString(): String {
        return "Point(moduleId=$moduleId, image='$image', description='$description', label=$label, favoriteItem=$favoriteItem, beacons=$beacons, informationIsClickable=$informationIsClickable, isItineraryVisible=$isItineraryVisible, isDisabled=$isDisabled, isAlwaysDisplayed=${isAlwaysDisplayed})"
    }


}
