/*
 * Base for map-element wrappers that pair a model element with a mutable display state and forward
 * search fields and beacon lists to that element. previousState starts equal to state unless a
 * caller passes another value.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity

import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.PointManager
import imagina.imaginaconnect.models.entities.ImaginaBeacon
import imagina.imaginaconnect.models.entities.module.map.MapElement
import imagina.imaginaconnect.ressources.search.Searchable
import imagina.imaginaconnect.ressources.utils.beacon_detection.BeaconDetectable

/**
 * UIMapElement
 *
 * @param T : MapElement
 * @property element T
 * @property state State
 * @property previousState State
 */
sealed class UIMapElement<T : MapElement> constructor(
    val element: T,
    var state: PointManager.State,
    var previousState: PointManager.State = state
) : Searchable, BeaconDetectable {

    /**
     * Read from the wrapped element on each call, so results follow the model.
     */
    override fun getImaginaBeacons(): List<ImaginaBeacon> = element.getImaginaBeacons()

    override val searchableFields: List<String> get() = element.searchableFields
}
