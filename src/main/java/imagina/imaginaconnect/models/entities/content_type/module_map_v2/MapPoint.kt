/*
 * Defines the sealed base for points placed on the map, holding the display, favorite and beacon
 * data its subclasses share, while id, level, title and tags go to MapElement. It feeds
 * BeaconDetectable and FavoriteItem from its own fields. It also carries two mutable fields,
 * indexBeacon and isSent, which default to 0 and false.
 */
package imagina.imaginaconnect.models.entities.content_type.module_map_v2

import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.favorite.FavoriteItem
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable

sealed class MapPoint(
    /* Mandatory */
    id: Long,
    val moduleId : Long,
    title: String,
    val image : String,
    val description: String,
    val label : LabelLocation,
    val favoriteItem: Favorite,
    val beacons: List<ImaginaBeacon>,

    /* Additional */
    levelId : Long,
    tags : List<String>,
    val informationIsClickable: Boolean,
    val isItineraryVisible: Boolean,
    val isDisabled: Boolean,
    override val isAlwaysDisplayed: Boolean,

    /* Tech */
    var indexBeacon: Int = 0,
    var isSent : Boolean = false

) : MapElement(id, levelId, title, tags) , BeaconDetectable, FavoriteItem
{

    // Each read returns a fresh mutable copy, so changes made by a caller do not reach beacons.
    override val imaginaBeacons: List<ImaginaBeacon>
        get() = beacons.toMutableList()

    override fun getFavorite() = favoriteItem

    override fun toString(): String {
        return "Point(moduleId=$moduleId, image='$image', description='$description', label=$label, favoriteItem=$favoriteItem, beacons=$beacons, informationIsClickable=$informationIsClickable, isItineraryVisible=$isItineraryVisible, isDisabled=$isDisabled, isAlwaysDisplayed=$isAlwaysDisplayed)"
    }

}
